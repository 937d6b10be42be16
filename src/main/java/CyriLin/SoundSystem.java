/*
 * Loads ten sound samples from resources at construction and plays them on demand, keeping a
 * stored sound on/off flag. The flag lives as a single boolean record in the "soundSystem" record
 * store: the constructor reads or creates it, and saveSettings() writes it back. playSound() stops
 * whatever currentSound holds, then looks up a sample by one of the ID constants and plays it;
 * stopSound() stops it and forgets it.
 */
package CyriLin;

import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public class SoundSystem {
    /**
     * IDs accepted by playSound(); each maps to one of the Sound fields below.
     */
    public static final int introId = 1;
    public static final int passengerAngryId = 2;
    public static final int passengerEnterId = 3;
    public static final int passengerDropId = 4;
    public static final int carCrashId = 5;
    public static final int jumpId = 6;
    public static final int bonusPickupId = 7;
    public static final int menuSelectId = 8;
    public static final int pumpGasId = 9;
    public static final int gameOverId = 10;
    
    private Sound introSound;
    private Sound passengerAngrySound;
    private Sound passengerEnterSound;
    private Sound passengerDropSound;
    private Sound carCrashSound;
    private Sound jumpSound;
    private Sound bonusPickupSound;
    private Sound menuSelectSound;
    private Sound pumpGasSound;
    private Sound gameOverSound;
    
    /**
     * Last sample started by playSound(); stopSound() and the next playSound() stop it.
     */
    private Sound currentSound;
    private RecordStore recordStore = null;
    /**
     * Stored setting; while false, playSound() returns at once.
     */
    public boolean soundOn = true;
    private int recordId;
    private int numRecords;
    
    public SoundSystem() {
        try {
            this.recordStore = RecordStore.openRecordStore("soundSystem", true);
            this.recordId = this.recordStore.getNextRecordID() - 1;
            this.numRecords = this.recordStore.getNumRecords();
            // On first run the default true is stored, so later runs find one record.
            if (this.numRecords == 0) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                new DataOutputStream(byteArrayOutputStream).writeBoolean(this.soundOn);
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                this.recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                // Reads the newest record, ID nextRecordID - 1.
                this.soundOn = new DataInputStream(new ByteArrayInputStream(this.recordStore.getRecord(this.recordId))).readBoolean();
            }
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            // Any record store failure turns sound off for this run without changing the stored
            // value.
            this.soundOn = false;
        }
        try {
							// Buffers have fixed sizes. loadSample reads at most that many bytes
							// into each, and a missing resource leaves its buffer unfilled.
							final byte[] introBuffer = new byte[51487];
							final byte[] gameOverBuffer = new byte[9966];
							final byte[] passengerDropBuffer = new byte[1369];
							final byte[] passengerEnterBuffer = new byte[1369];
							final byte[] passengerAngryBuffer = new byte[14820];
							final byte[] carCrashBuffer = new byte[11291];
							final byte[] jumpBuffer = new byte[2692];
							final byte[] bonusPickupBuffer = new byte[4015];
							final byte[] menuSelectBuffer = new byte[1148];
							final byte[] pumpGasBuffer = new byte[15726];
							loadSample("/IntroMusicGSM.wav", introBuffer);
							loadSample("/CarCrashGSM.wav", carCrashBuffer);
							loadSample("/JumpGSM.wav", jumpBuffer);
							loadSample("/PassengerEnterGSM.wav", passengerEnterBuffer);
							loadSample("/PassengerAngryGSM.wav", passengerAngryBuffer);
							loadSample("/GameOverGSM.wav", gameOverBuffer);
							loadSample("/PassengerDropGSM.wav", passengerDropBuffer);
							loadSample("/BonusPickupGSM.wav", bonusPickupBuffer);
							loadSample("/MenuSelectGSM.wav", menuSelectBuffer);
							loadSample("/PumpGasGSM.wav", pumpGasBuffer);
							// Sounds are built only after every load call has run. An exception
							// partway leaves the remaining Sound fields null.
							this.introSound = new Sound(introBuffer, 5);
							this.passengerAngrySound = new Sound(passengerAngryBuffer, 5);
							this.passengerEnterSound = new Sound(passengerEnterBuffer, 5);
							this.passengerDropSound = new Sound(passengerDropBuffer, 5);
							this.carCrashSound = new Sound(carCrashBuffer, 5);
							this.jumpSound = new Sound(jumpBuffer, 5);
							this.bonusPickupSound = new Sound(bonusPickupBuffer, 5);
							this.menuSelectSound = new Sound(menuSelectBuffer, 5);
							this.pumpGasSound = new Sound(pumpGasBuffer, 5);
							this.gameOverSound = new Sound(gameOverBuffer, 5);
        }
        catch (Exception ex2) {
        }
    }
    
    private void loadSample(final String path, final byte[] buffer) {
        try {
            final InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
            if (resourceAsStream == null) {
                return;
            }
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            int offset = 0;
            int read;
            do {
                // A single read may return fewer bytes than asked, so reading repeats until the
                // buffer is full or the stream ends.
                read = dataInputStream.read(buffer, offset, buffer.length - offset);
                offset += read;
            } while (read != -1 && offset < buffer.length);
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }
    
    public void stopSound() {
        if (this.currentSound != null) {
            this.currentSound.stop();
            // Clearing the field makes a repeated call do nothing.
            this.currentSound = null;
        }
    }
    
    public void playSound(final int soundId, final int loops) {
        if (!this.soundOn) {
            return;
        }
        
        try {
            // Stop what is currently playing
            if (this.currentSound != null) {
                this.currentSound.stop();
            }
            
            // Map ID to Sound object
            switch (soundId) {
                case introId: this.currentSound = introSound; break;
                case passengerAngryId: this.currentSound = passengerAngrySound; break;
                case passengerEnterId: this.currentSound = passengerEnterSound; break;
                case passengerDropId: this.currentSound = passengerDropSound; break;
                case carCrashId: this.currentSound = carCrashSound; break;
                case jumpId: this.currentSound = jumpSound; break;
                case bonusPickupId: this.currentSound = bonusPickupSound; break;
                case menuSelectId: this.currentSound = menuSelectSound; break;
                case pumpGasId: this.currentSound = pumpGasSound; break;
                case gameOverId: this.currentSound = gameOverSound; break;
            }
            
            // Play the new sound
            // All sounds are played once (1 repetition) regardless of the argument loops
            this.currentSound.play(1);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Opens the store without creating it, so if it does not exist the setting is not saved;
     * otherwise it overwrites the newest record.
     */
    public void saveSettings() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(this.soundOn);
        }
        catch (Exception ex) {}
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            this.recordStore = RecordStore.openRecordStore("soundSystem", false);
            this.recordId = this.recordStore.getNextRecordID() - 1;
            this.recordStore.setRecord(this.recordId, byteArray, 0, byteArray.length);
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex2) {}
    }
}
