/*
 * Runs every overlay dialog and menu of the taxi game as a state machine: the integer state picks
 * what paint draws and how keyPressed reacts, and 0 means nothing is shown. The show methods set
 * state and its supporting fields, and keyPressed then moves between states, for example game over
 * to name entry or the restart menu, and a menu to a submenu and back through returnState. Many
 * transitions pause or resume play through the midlet. Ride and game-over dialogs ignore keys
 * until a 1.5-second deadline has passed.
 */
package CyriLin;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//all the user interface and menu code

public class CabGame
{
    /**
     * Values used here: 1 in-game menu, 2 ride or destination dialog, 3 highscores, 4 game over, 5
     * name entry, 6 restart menu, 7 loading, 8 and 9 instruction pages, 10 about, 11 legend, 13
     * paused, 14 message.
     */
    public int state; //dialog state
    private int hiscoreTab; //0=personal, 1=global
    /**
     * Set only when a menu opens about, instructions or highscores, so leaving them lands back on
     * menu 1 or 6.
     */
    private int returnState; //previous state
    /**
     * Checked against currentTimeMillis in states 2, 4 and 7; keys that come earlier are dropped.
     */
    private long deadline; //earliest time the dialog can be dismissed
    private TaxiMIDlet midlet;
    /**
     * Every key sets this to true first, and some branches then clear it for the rest of that key.
     */
    public boolean inputHandled;
    private NameEntry nameEntry;
    private String message;
    private boolean messageWaits;
    private int previousState;
    
	/**
	 * Keeps the current state so that restorePrevious, or a key for a non-sticky message, can
	 * return to it; a sticky message ignores keys and leaves only through restorePrevious.
	 */
	public void showMessage(String msg, boolean sticky)
	{
		previousState = state;
		state = 14;
		message = msg;
		messageWaits = sticky; 
		if (TaxiMIDlet.instance.menuScreen != null) TaxiMIDlet.instance.menuScreen.repaint();
	}
	public void restorePrevious()
	{
		state = previousState;
		if (TaxiMIDlet.instance.menuScreen != null) TaxiMIDlet.instance.menuScreen.repaint();
	}
    
    
    private OnlineHiScore highscores;
    private int score = 0;
    /**
     * Positions matter to keyPressed: 0 resumes only in state 1, 3 toggles sound and 6 quits. Rows
     * start at y 30, 13 pixels apart, so item 3 sits at 30 + 3*13 = 69, where paint draws ON or
     * OFF.
     */
    private String menuItems[] = { "Continue", "New Game", "Highscore", "Sound:", "Instructions", "About", "Exit" };
    public int menuIndex;
    /**
     * Rows are picked by dialogIndex: showRideDialog rolls 0..2 for a happy ride and 3..5 for an
     * angry one, and setDestination overwrites entries 1, 3 and 4 of row 8.
     */
    private String dialogTexts[][] = {
    		{"Thanks for this", "wonderfull ride.","You've deserved","some extra."	}, //0
    		{"","Wow you are", "a great driver!", "Here's a tip." },  //1
    		{"That was a", "special ride!", "Thank you very", "much!"  },  //2
    	 	{"","You are crazy!!", "I'll never take", "this taxi again."   },  //3
    	 	{"","Stop right here!!", "Let me out!!"}, 		    //4
    		{"","Please stop!", "I've got 4", "children!"						},  //5
    		{"","","HIGHSCORE!"					},   	//6
    		{"","","GAME OVER!"					},   	//7
    		{"Quick! Take the","","from the","","to the"	}, //8      destination set
    		{"","","Loading..."					},   	//9
    		{"I see you're,", "getting the hang", "of it! Your", "car has been", "upgraded!"   },  //10
    		{"You are a", "danger to this", "city. Pay us", "$100 and drive", "safely." }, 					//11
    		{"What!! Out", "of gas?", "I don't have", "time for this.", "goodbye!!"},  			//12
    	
    };
    /**
     * Each page has 8 lines, drawn 12 pixels apart from y 6, so the last line lands at y 90 inside
     * the 119-pixel panel.
     */
    private String tutorialTexts[][] = { 
    		{"Pick up passengers", "and bring them to the",
    		 "destination indicated", "by the compass.", 
    		 "Don't crash too much","to keep 'em satisfied",
    		 "Listen carefully to","your boss!"}, //instructions 1
    		 {"Use the joystick or","2,4,5,6 to move.",
    		 "To go faster press","multiple times in the",
    		 "driving direction.","Press 8 to brake",
    		 "and 7 to jump.","# opens the map"} //instructions 2 txt
    		
    };
    private String aboutTexts[] = { 
    		"About",
    		"CabDriver",
    		"(c) 2003 Examplesoft",
    		"Programming",
    		"Alex Doe", 
    		"Sam Roe",
    		"Art", 
    		"Kim Poe",
    		};
    private int dialogIndex;
    /**
     * Set by setDestination and used up when a ride dialog is dismissed, so the destination dialog
     * follows that ride dialog.
     */
    private boolean destinationSet;
    /**
     * Loaded for each ride in showRideDialog and dropped by hideAll and on dismissal of the ride
     * dialog, so only one portrait is held at a time.
     */
    private Image sideImage = null;
    private Image bossImage = null;
    
    public boolean isShowing()
    {
    	return state != 0;
    }
    /**
     * If the boss image fails to load, the exception is swallowed and bossImage stays null.
     */
    public CabGame(TaxiMIDlet midlet)
    {
        this.midlet = midlet;
        menuIndex = 0;
        deadline = 0;
        destinationSet = false;
        highscores = new OnlineHiScore();
        inputHandled = true;
        nameEntry = new NameEntry();
        try
        {
        	bossImage = Image.createImage("/boss");
        } catch (Exception e) {}        		
    }
    /**
     * menuIndex is left as it was, so the cursor stays on the item chosen last time.
     */
    public void showMenu()
    {
        state = 1;
    }
    /**
     * Drops the portrait reference before asking for a collection, so its memory can be freed.
     */
    public void hideAll()
    {
        state = 0;
        sideImage = null;
        System.gc();
    }
    /**
     * Clears any pending destination so that the game-over screen does not chain into it;
     * dialogIndex 7 holds "GAME OVER!", and keys are ignored for 1500 ms.
     */
    public void showGameOver(int finalScore)
    {
    	destinationSet = false;
        score = finalScore;
        dialogIndex = 7;
        deadline = System.currentTimeMillis() + 1500;
        state = 4;
    }
    private void fillPanel(Graphics g, int x, int y, int width, int height)
    {
    	// The color is set through DirectGraphics because plain Graphics takes no alpha; the fill
    	// then goes through g using that ARGB color.
    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.setARGBColor(0xFE454545);
		g.fillRect(x,y,width,height);
    }
    /**
     * Draws relative to the midlet offsets; the paused and highscore cases undo that shift to draw
     * in absolute 176x208 coordinates and then apply it again. It always returns true and, when a
     * game screen exists, calls its tickReset afterwards.
     */
    public boolean paint(Graphics g)
    {
    	g.translate(TaxiMIDlet.offsetX, TaxiMIDlet.offsetY);
    	Font myFont;
        int x = 28;
        int y = 30;
        String stringToDraw;
	  	myFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	  	g.setFont(myFont);
	  	
	  	switch (state)
        {
	  		case 13:
	  			// Paused
	  			g.translate(-TaxiMIDlet.offsetX, -TaxiMIDlet.offsetY);
	  			{
	  				g.setColor(0x000000);
	  				// A 16-pixel bar along the bottom edge (y 192 of 208) holds the two softkey
	  				// labels.
	  				g.fillRect(0,208-16,176,16);
		        	g.setColor(TaxiMIDlet.COLOR_WHITE);
		  			myFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		  			g.setFont(myFont);
		        	g.drawString("Paused", 75+11, 70+5, Graphics.HCENTER | Graphics.TOP);
		        	g.drawString("Continue", 5, 192+3, Graphics.LEFT | Graphics.TOP);
		        	g.drawString("Back", 117, 192+3, Graphics.LEFT | Graphics.TOP);
	  			}
	  			g.translate(TaxiMIDlet.offsetX, TaxiMIDlet.offsetY);
	  			break;
	  		case 14:
	  			// simple message
	  			g.setColor(0x000000);
	        	g.drawRect(3,34,122,60);
	  			fillPanel(g, 3+1,34+1,122-1,60-1);
	        	g.setColor(TaxiMIDlet.COLOR_WHITE);
	        	g.drawString(message, 64, 34 + 24, Graphics.HCENTER | Graphics.TOP);
	  		break;
	        // Legend page: the four icons are reloaded from resources on each paint, and they
	        // share one try, so a failed load stops every row after it.
	        case 11:
	  			// instructions
	        {
	  			fillPanel(g, 7,4,114,119);
	            g.setColor(0x000000);
	            g.drawRect(6,3,115,120);
	            g.setColor(TaxiMIDlet.COLOR_WHITE);
	            try
	            {
		            g.drawImage(Image.createImage("/" + 8), 10, 8, Graphics.LEFT | Graphics.TOP);
		            stringToDraw = "Male passenger";
		            g.drawString(stringToDraw, 10 + 23, 8 + 5, Graphics.LEFT | Graphics.TOP);
		            g.drawImage(Image.createImage("/" + 11), 10, 33+5, Graphics.LEFT | Graphics.TOP);
		            stringToDraw = "Female passenger";
		            g.drawString(stringToDraw, 10 + 23, 33 + 10, Graphics.LEFT | Graphics.TOP);
		            g.drawImage(Image.createImage("/r"), 10, 58+10, Graphics.LEFT | Graphics.TOP);
		            stringToDraw = "Destination";
		            g.drawString(stringToDraw, 10 + 23, 58 + 15, Graphics.LEFT | Graphics.TOP);
		            g.drawImage(Image.createImage("/fuel"), 10, 83+15, Graphics.LEFT | Graphics.TOP);
		            stringToDraw = "Gas Station";
		            g.drawString(stringToDraw, 10 + 23, 83 + 20, Graphics.LEFT | Graphics.TOP);
	            }
	            catch (Exception e) {}
	            
        	}
	        	break;
	  		case 10:
  			// about
        {
            
	  			fillPanel(g, 17,4,94,120);
            g.setColor(0x000000);
            g.drawRect(16,3,95,121);
            g.fillRect(16,3,95,16);
            g.setColor(TaxiMIDlet.COLOR_YELLOW);
            stringToDraw = aboutTexts[0];
            g.drawString(stringToDraw, 17+46, 7, Graphics.HCENTER | Graphics.TOP);
            
            g.setColor(TaxiMIDlet.COLOR_WHITE);
            stringToDraw = aboutTexts[1];
            g.drawString(stringToDraw, 17+46, 24, Graphics.HCENTER | Graphics.TOP);
            stringToDraw = aboutTexts[2];
            g.drawString(stringToDraw, 17+46, 37, Graphics.HCENTER | Graphics.TOP);
            
            g.setColor(TaxiMIDlet.COLOR_RED);
            stringToDraw = aboutTexts[3];
            g.drawString(stringToDraw, 17+2, 57, Graphics.LEFT | Graphics.TOP);
            g.setColor(TaxiMIDlet.COLOR_WHITE);
            stringToDraw = aboutTexts[4];
            g.drawString(stringToDraw, 17+2, 70, Graphics.LEFT | Graphics.TOP);
            stringToDraw = aboutTexts[5];
            g.drawString(stringToDraw, 17+2, 83, Graphics.LEFT | Graphics.TOP);
            
            g.setColor(TaxiMIDlet.COLOR_RED);
            stringToDraw = aboutTexts[6];
            g.drawString(stringToDraw, 17+2, 98, Graphics.LEFT | Graphics.TOP);
            g.setColor(TaxiMIDlet.COLOR_WHITE);
            stringToDraw = aboutTexts[7];
            g.drawString(stringToDraw, 17+2, 111, Graphics.LEFT | Graphics.TOP);
            
        }
        		break;
	  		case 9:
  			// instructions 2
  			{
	  			fillPanel(g, 7,4,114,119);
	            g.setColor(0x000000);
	            g.drawRect(6,3,115,120);
	            g.setColor(TaxiMIDlet.COLOR_WHITE);
	            for (int n = 0; n < tutorialTexts[1].length; n++)
	            {
	            	stringToDraw = tutorialTexts[1][n];
	            	g.drawString(stringToDraw, x-18, y - 24 + n * 12, Graphics.LEFT | Graphics.TOP);
	            }
	            break;
	      	}
	  		case 8:
  			// instructions 1
  			{
	  			fillPanel(g, 7,4,114,119);
	            g.setColor(0x000000);
	            g.drawRect(6,3,115,120);
	            g.setColor(TaxiMIDlet.COLOR_WHITE);
	            for (int n = 0; n < tutorialTexts[0].length; n++)
	            {
	            	stringToDraw = tutorialTexts[0][n];
	            	g.drawString(stringToDraw, x-18, y - 24 + n * 12, Graphics.LEFT | Graphics.TOP);
	            }
	            break;
        	}
	        // Game over and loading share this panel; rows 7 and 9 each have three lines, so the
	        // visible one sits at 37 + 2*11 = 59, inside the panel from 50 to 78.
	        case 7: case 4:
	  			// short message (game over / loading)
	  			fillPanel(g, 14,50,100,28);
	        	g.setColor(TaxiMIDlet.COLOR_RED);
	        	g.drawRect(14,50,100,28);
	        	g.setColor(TaxiMIDlet.COLOR_WHITE);
	        	myFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	  			g.setFont(myFont);
	  			for (int n = 0; n < dialogTexts[dialogIndex].length; n++)
	  			{
	  				g.drawString(dialogTexts[dialogIndex][n], 64, 37 + n * 11, Graphics.HCENTER | Graphics.TOP);
	  			}
	        	break;
		case 6: case 1:
			// main menu
	        	fillPanel(g, 24,26,80,94);
	            g.setColor(0x000000);
	        	g.drawRect(23,10,81,110);
	            g.fillRect(24,11,80,16);
	            g.setColor(TaxiMIDlet.COLOR_YELLOW);
	            stringToDraw = "Menu";
            	g.drawString(stringToDraw, 56 + 8, 14, Graphics.HCENTER | Graphics.TOP);
	            for (int n = 0; n < menuItems.length; n++)
	            {
	            	if (n == menuIndex)
	    			{
	            		g.setColor(TaxiMIDlet.COLOR_RED);
	    			}
	    			else
	    			{
	    				// In the restart menu Continue is drawn gray, because keyPressed gives it
	    				// no action in state 6.
	    				if (state == 6 && n == 0)
	    					g.setColor(TaxiMIDlet.COLOR_GRAY);
	    				else
								g.setColor(TaxiMIDlet.COLOR_WHITE); 
	    			}
	            	g.drawString(menuItems[n], x, y, Graphics.LEFT | Graphics.TOP);
	            	y += 13;
	            }
	            // sound setting next to the "Sound:" item
        		if (menuIndex == 3)
        			g.setColor(TaxiMIDlet.COLOR_RED);
        		else
        			g.setColor(TaxiMIDlet.COLOR_WHITE);
        		if (TaxiMIDlet.soundSystem.soundOn)
        			g.drawString("ON", 65, 69, Graphics.LEFT | Graphics.TOP);
        		else
        			g.drawString("OFF", 65, 69, Graphics.LEFT | Graphics.TOP);
    	break;
	    // When a game screen exists, the whole screen is blacked out first so that the table
	    // covers it.
	    case 3:
	        	//highscore
	        	g.translate(-TaxiMIDlet.offsetX, -TaxiMIDlet.offsetY);
	  			if (TaxiMIDlet.instance.gameScreen != null)
	  			{
	  				g.setColor(0x000000);
	        		g.fillRect(0,0,176,208);
	  			}
	  				
		        fillPanel(g, 5,15,167,178);
	        	g.setColor(0x000000);
	        	g.drawRect(4,14,168,180);
	            g.fillRect(5,15,167,17);
	            g.setColor(TaxiMIDlet.COLOR_YELLOW);
	        	x = 88;
	            y = 19;
	            if (hiscoreTab == 0)
	            {
	            	stringToDraw = "PERSONAL HISCORES";
	            	g.drawString(stringToDraw, x, y, Graphics.HCENTER | Graphics.TOP);
	            	g.setColor(TaxiMIDlet.COLOR_RED);
	            	for (int n = 0; n < highscores.playerScores.count; n++)
	            	{
	            		// Each row shows the node id as its rank, valueBytes turned into a string
	            		// as the name, and value right-aligned at x 166; rows are 15 pixels apart
	            		// from y 38.
	            		stringToDraw = "" + highscores.playerScores.nodeAt(n).id + ". ";
	            		g.drawString(stringToDraw, 10, 38 + n * 15, Graphics.LEFT | Graphics.TOP);
	            		g.setColor(TaxiMIDlet.COLOR_WHITE);
	            		stringToDraw = new String(highscores.playerScores.nodeAt(n).valueBytes);
	            		g.drawString(stringToDraw, 35, 38 + n * 15, Graphics.LEFT | Graphics.TOP);
	            		g.setColor(TaxiMIDlet.COLOR_RED);
						stringToDraw = "" + highscores.playerScores.nodeAt(n).value;
			          	g.drawString(stringToDraw, 166, 38 + n * 15, Graphics.RIGHT | Graphics.TOP);
	            	}			            		            	
	            }
	            else
	            {
	            	stringToDraw = "GLOBAL HISCORES";
	            	g.drawString(stringToDraw, x, y, Graphics.HCENTER | Graphics.TOP);
	            	g.setColor(TaxiMIDlet.COLOR_RED);
	            	for (int n = 0; n < highscores.globalScores.count; n++)
	            	{
	            		stringToDraw = "" + highscores.globalScores.nodeAt(n).id + ". ";
	            		g.drawString(stringToDraw, 10, 38 + n * 15, Graphics.LEFT | Graphics.TOP);
	            		g.setColor(TaxiMIDlet.COLOR_WHITE);
	            		stringToDraw = new String(highscores.globalScores.nodeAt(n).valueBytes);
	            		g.drawString(stringToDraw, 35, 38 + n * 15, Graphics.LEFT | Graphics.TOP);
	            		g.setColor(TaxiMIDlet.COLOR_RED);
			            stringToDraw = "" + highscores.globalScores.nodeAt(n).value;
			          	g.drawString(stringToDraw, 166, 38 + n * 15, Graphics.RIGHT | Graphics.TOP);
	            	}
	            	
	            }
	            // This band is drawn after the list and covers everything from y 160 down, so rows
	            // 0..7 (row 7 at y 143) stay fully visible.
	            g.setColor(0x000000);
	        	g.fillRect(4,160,168,35);
	        
	            g.setColor(TaxiMIDlet.COLOR_WHITE);
	            stringToDraw = "Press 1 to upload/refresh scores"; 
	            // With y at 19 the two help lines land at y 165 and 179, inside the black band.
	            g.drawString(stringToDraw, x, y + 146, Graphics.HCENTER | Graphics.TOP);
	            stringToDraw = "Arrows to switch personal/global";
	            g.drawString(stringToDraw, x, y + 160, Graphics.HCENTER | Graphics.TOP);
	            g.translate(TaxiMIDlet.offsetX, TaxiMIDlet.offsetY);
	            
            break;
        case 5:
        	nameEntry.paint(g);
        	break;
        // Ride panel: a white frame with a black text box from x 41 on its right side; the
        // portrait is anchored bottom-left at (3, 90) to the left of the text.
        case 2:
	        	//destination
	        	g.setColor(0x000000);
	        	g.fillRect(8,40,124,59);
	        	g.setColor(0x000000);
	        	g.drawRect(1,32,125,60);
	        	g.setColor(TaxiMIDlet.COLOR_WHITE);
	            g.fillRect(2,33,124,59);
	        	
	        	g.setColor(0x000000);
	        	g.fillRect(41,35,83,55);
	        	g.setColor(TaxiMIDlet.COLOR_BLUE_GRAY);
	        	g.drawRect(40,34,84,56);
	        	
				g.setColor(TaxiMIDlet.COLOR_WHITE);
	            for (int n = 0; n < dialogTexts[dialogIndex].length; n++)
		  		{
		  			g.drawString(dialogTexts[dialogIndex][n], 43, 36 - 1 + n * 11, Graphics.LEFT | Graphics.TOP);
		  		}
	            
	            System.gc();
	            // The boss image goes with the destination and upgrade texts (8 and 10); the other
	            // rides use the image loaded in showRideDialog.
	            if (dialogIndex == 8 || dialogIndex == 10) g.drawImage(bossImage, 3, 90, Graphics.BOTTOM | Graphics.LEFT);
	            else if (sideImage != null) g.drawImage(sideImage, 3, 90, Graphics.BOTTOM | Graphics.LEFT);	        	
	        	break;
        
        }	
        
        // Runs after every dialog paint.
        if (midlet.gameScreen != null) midlet.gameScreen.tickReset(); 
       	
        
        return true;
    }
    /**
     * An argument of 0 becomes a random happy text 0..2, and 1 becomes a random angry text 3..5;
     * any other value is used as the dialog index as it is, for example 11 together with the cop
     * image. Values 0 and 1 read midlet.gameScreen.taxi, so a game screen must exist.
     */
    public void showRideDialog(int dialog)
    {
    	// 0 and 1 end a standard ride with a random passenger reaction
    	if (dialog < 2)
    	{
    		// standard ride
    		if (dialog == 0) { dialog = TaxiMIDlet.randomInt(3); }
    		else { dialog = 3 + TaxiMIDlet.randomInt(3); }
    		String fileName = "/w";
    		// Image name is "/m" or "/w", then "h" or "a", then a digit: passenger type 0..2 goes to
    		// "/m", and type 3 and up goes to "/w" with 3 subtracted, e.g. type 4, angry gives "/wa1".
    		if (midlet.gameScreen.taxi.passengerType < 3) fileName = "/m";
    		if (dialog < 3) 
    			fileName += "h"; //happy
            else
            	fileName += "a"; //angry
            // An empty tank overrides the random reaction with the out-of-gas text, though
            // the image is still picked from the rolled mood.
            if (midlet.gameScreen.taxi.fuel < 1) dialog = 12; // out of gas
        	if (midlet.gameScreen.taxi.passengerType < 3) 
        		fileName += "" + midlet.gameScreen.taxi.passengerType;
        	else
        		fileName += "" + (midlet.gameScreen.taxi.passengerType - 3);
        	// Collection runs before the new portrait is created.
        	System.gc();
        	try {
        		sideImage = Image.createImage(fileName);
            } catch (Exception e) {}        		
    	}
    	if (dialog == 11)
    	{
    		try {
        		sideImage = Image.createImage("/" + "cop");
            } catch (Exception e) {}        
        		
    	}
    	// Pauses play, then shows state 2 and holds it for 1500 ms.
    	midlet.pauseGame();
    	dialogIndex = dialog;
        state = 2;    	
        deadline = System.currentTimeMillis() + 1500;
    }
    
    /**
     * Opens the dialog at once only when nothing is showing; otherwise it only fills row 8 and
     * sets destinationSet, so that the current ride dialog switches to it when dismissed. Row 8
     * then reads "Quick! Take the", dest1, "from the", dest2, "to the " + dest3.
     */
    public void setDestination(String dest1, String dest2, String dest3)
    {
    	if (state == 0)
    	{
    		midlet.pauseGame();
    		dialogIndex = 8;
    	    state = 2;    		
    	}
    	destinationSet = true;
    	dialogTexts[8][1] = dest1;
    	dialogTexts[8][3] = dest2;
    	dialogTexts[8][4] = "to the " + dest3;
    }
    /**
     * Clears inputHandled and shows the paused overlay, after play has been paused.
     */
    public void showPause()
    {
		midlet.pauseGame();
		inputHandled = false;
		state = 13;

    }
    public void keyPressed(int keyCode)
    {
    	inputHandled = true;
    	switch (state)
    	{
    		// Softkey 1 resumes play; softkey 2 opens the in-game menu with the cursor on
    		// Continue.
    		case 13:
    			// Paused
    			if (keyCode == -6) // softkey 1
            	{
    				inputHandled = true;
    				midlet.resume();
            		midlet.resumeGame();
            	}
    			if (keyCode == -7) // softkey 2
    			{
    				state = 1;
                    menuIndex = 0;
    			}
    		break;
    		// Over the highscore table the key leaves inputHandled false; a sticky message keeps
    		// state 14 whatever key comes.
    		case 14:
    			// message
    			if (previousState == 3)
    				inputHandled = false;
    			if (!messageWaits) state = previousState;
    		break;
    		case 11:
 			
    			state = returnState;
    		break;
    		case 10:
 			
    			state = returnState;
    		break;
    		// The instruction pages chain 8, then 9, then the legend 11, and then returnState on
    		// the next key.
    		case 9:
    			// instructions 2
    			state = 11;
    		break;
    		case 8:
    			// instructions
    			state = 9;
     		break;
        	case 7: case 4:
	            // game over
	            if (System.currentTimeMillis() > deadline)
	            {
	            	// The score is compared with the last node of the personal list, so that list
	            	// must hold at least one entry, or nodeAt gets index -1.
	            	if (score > highscores.playerScores.nodeAt(highscores.playerScores.count - 1).value)
	            	{
	            		nameEntry = new NameEntry(); // each high score gets a fresh name entry
	            		state = 5; // name entry
	            	}
	            	else
	            	{
                        menuIndex = 1;
                        state = 6;
	            	}
	            }
	            break;
            // Keys go to NameEntry until it reports completed; then the score is stored and the
            // restart menu opens with the cursor on New Game.
            case 5:
            	inputHandled = false;
            	nameEntry.handleKey(keyCode);
            	if (nameEntry.completed)
            	{
            		highscores.addScore(nameEntry.name, score);
            		menuIndex = 1;
                    state = 6;

            		
            		inputHandled = true;
            	}
            break;
            case 3:
            	//highscore
            	inputHandled = false;
            	// Any of the four arrows, by direction code or digit, flips between the two tabs;
            	// 1 uploads, and any other key returns to the menu that opened the table.
            	if (keyCode == -3 || keyCode == Canvas.KEY_NUM4 ||
            		keyCode == -1 || keyCode == Canvas.KEY_NUM2 ||
            		keyCode == -2 || keyCode == Canvas.KEY_NUM8 ||
            		keyCode == -4 || keyCode == Canvas.KEY_NUM6)
            		hiscoreTab = (hiscoreTab + 1) % 2;
            	else if (keyCode == Canvas.KEY_NUM1)
            	{
            		//refresh scores
            		highscores.uploadScores();
            	}
            	else
            	{
            		inputHandled = true;
		            state = returnState;
	            }
                break;
            // After the hold, a pending destination replaces the ride text and restarts the 1500
            // ms hold while staying in state 2; without one, play resumes.
            case 2:
	            //destination
	            if (System.currentTimeMillis() > deadline)
	            {
	            	sideImage = null;
	            	// A tank run dry to below 1 is refilled to 20000 before play continues.
	            	if (midlet.gameScreen.taxi.fuel < 1)
	            		midlet.gameScreen.taxi.fuel = midlet.gameScreen.taxi.maxFuel; // full tank
                    if (destinationSet) 
	            	{
                    	deadline = System.currentTimeMillis() + 1500;
	            		dialogIndex = 8;
	            		// A first destination line of "upgrade" swaps in the upgrade text 10
	            		// instead of the destination text.
	            		if (dialogTexts[dialogIndex][1] == "upgrade")
	            			dialogIndex = 10;
	            		destinationSet = false;
	            		break; // next fare
	            	} 
                    midlet.resumeGame();
	            }
                break;
            // A key that arrives while no dialog is showing pauses the game.
            case 0:
            	midlet.pauseGame();
            	break;
            case 6: //main menu (restart)
            case 1: //main menu (in game)
            	switch (keyCode)
                {
                	case -2:
                	case Canvas.KEY_NUM8:
                		inputHandled = false;
                		TaxiMIDlet.soundSystem.playSound(SoundSystem.menuSelectId, 0);
                        // Moving down wraps, and in the restart menu it skips Continue: from 6,
                        // (6+1)%7 = 0, so the cursor jumps to 1.
                        if (state == 6 && ((menuIndex + 1) % menuItems.length) == 0)
                        	menuIndex = 1;
                        else
                        	menuIndex = (menuIndex + 1) % menuItems.length;
                        break;
                	case -1:
                	case Canvas.KEY_NUM2:
                		inputHandled = false;
                		TaxiMIDlet.soundSystem.playSound(SoundSystem.menuSelectId, 0);
                        // Moving up wraps the same way: from 1 in state 6 the result would be 0,
                        // so the cursor goes to the last item, 6.
                        if (state == 6 && ((menuIndex + menuItems.length - 1) % menuItems.length) == 0)
                        	menuIndex = menuItems.length - 1;
                        else
                        	menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
                        break;
                	case -5:
                	case Canvas.FIRE:
                	case Canvas.KEY_NUM5:
                		switch (menuIndex)
                	            	{
                	            		case 0:
                	        		if (state == 1)
                		                {
                	        			midlet.resume();
                		                    midlet.resumeGame();
                	        		}
                	        		break;
                	            		case 1:
                	        		// new game
                		            midlet.restartGame(true);
                		            break;
                	            		case 5:
                		            // about
	                			returnState = state;
                		            state = 10;
                		            break;
                		            case 4:
                	        			// instructions
	                			returnState = state;
             		            	state = 8;
                		            break;
            	            		case 2:
                		            // hiscore table
	                			hiscoreTab = 0;
	                			returnState = state;
                		            inputHandled = false;
                		            state = 3;
                		            break;
                	            		case 3:
	                			// sound on/off
	                			if (keyCode == Canvas.KEY_NUM5 || keyCode == -6 || keyCode == -7 || keyCode == -5)
	                			{
	               		               	TaxiMIDlet.soundSystem.soundOn = !TaxiMIDlet.soundSystem.soundOn;
	                			}
	               		        // Settings are saved each time this item is selected, whether or
	               		        // not the key toggled sound.
	               		        TaxiMIDlet.soundSystem.saveSettings();             		               	
                	        		break;
                	            		case 6:
                		            // exit
                		            midlet.quit();
                		            break;
                	    		}
                	    		break;
                }	                
	            break;
        }
    }
    /**
     * Uses the game-over panel to show row 9, "Loading...".
     */
    public void showLoading()
    {
    	state = 7;
    	dialogIndex = 9;    	
    }
    public void exitGame()
    {
    	midlet.quit(); 
    }
}
