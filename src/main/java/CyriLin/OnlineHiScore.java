/*
 * Loads the player and global score tables from their record stores when built. addScore inserts
 * each new score into both tables and writes both back through save. uploadScores hands both
 * tables to the server request with this object as listener, and onResult or onError later
 * restores the previous screen and reports the outcome. recordStore, lastRecordId and recordCount
 * are reused for whichever store is open, so only one store is open at a time.
 */
package CyriLin;

import javax.microedition.rms.RecordStore;

/**
 * Keeps two score tables, player and global, each stored in its own record store as one serialized
 * record and sent to the server together.
 */
public class OnlineHiScore implements SolvaNor.ResultListener {
    private static final String[] overloadedTag = new String[]{"OVERLOADED"};
    /**
     * Eight default scores, highest first; both tables start from the same values.
     */
    private static final int[] playerDefaults = {1000, 800, 600, 400, 200, 100, 75, 50};
    private static final int[] globalDefaults = {1000, 800, 600, 400, 200, 100, 75, 50};

    private RecordStore recordStore;

    /**
     * Id of the newest record: record ids rise from 1, so a store whose next id is 4 has its
     * newest record at 3.
     */
    public int lastRecordId;
    public int recordCount;

    public SolvaNor.RecordList playerScores;
    public SolvaNor.RecordList globalScores;

    public SolvaNor.ServerRequest scoreUploader;

    OnlineHiScore() {
        recordStore = null;
        playerScores = new SolvaNor.RecordList(overloadedTag, playerDefaults);
        globalScores = new SolvaNor.RecordList(overloadedTag, globalDefaults);

        // Both stores are created on first run and seeded with the default tables, otherwise the
        // newest record is loaded. One failure skips all later steps, so the global table can stay
        // at its defaults.
        try {
            recordStore = RecordStore.openRecordStore("CabScoresP", true);
            lastRecordId = recordStore.getNextRecordID() - 1;
            recordCount = recordStore.getNumRecords();

            if (recordCount == 0) {
                byte[] data = playerScores.toBytes();
                recordStore.addRecord(data, 0, data.length);
            } else {
                byte[] data = recordStore.getRecord(lastRecordId);
                playerScores.fromBytes(data);
            }

            recordStore.closeRecordStore();

            recordStore = RecordStore.openRecordStore("CabScoresG", true);
            lastRecordId = recordStore.getNextRecordID() - 1;
            recordCount = recordStore.getNumRecords();

            if (recordCount == 0) {
                byte[] data = globalScores.toBytes();
                recordStore.addRecord(data, 0, data.length);
            } else {
                byte[] data = recordStore.getRecord(lastRecordId);
                globalScores.fromBytes(data);
            }

            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Error in OnlineHiScore.OnlineHiScore()");
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }

        // Built after the load, so it exists even when loading failed.
        scoreUploader = new SolvaNor.ServerRequest(0x250, "YOUR_SERVICE_KEY", 80);
    }

    public boolean save() {
        try {
            // Opened without create, so the constructor must have created this store first; each
            // table replaces the newest record instead of adding one.
            recordStore = RecordStore.openRecordStore("CabScoresP", false);
            lastRecordId = recordStore.getNextRecordID() - 1;
            byte[] data = playerScores.toBytes();
            recordStore.setRecord(lastRecordId, data, 0, data.length);
            data = playerScores.toBytes();
            recordStore.closeRecordStore();

            recordStore = RecordStore.openRecordStore("CabScoresG", true);
            lastRecordId = recordStore.getNextRecordID() - 1;
            data = globalScores.toBytes();
            recordStore.setRecord(lastRecordId, data, 0, data.length);
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Error in OnlineHiScore.save()");
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }

        // Returns true in every case, because failures are only logged.
        return true;
    }

    public void addScore(String name, int score) {
        playerScores.insert(name, score);
        // Both tables receive the same name and score, and the change is written at once.
        globalScores.insert(name, score);
        save();
    }

    public void uploadScores() {
        scoreUploader.send(TaxiMIDlet.instance, playerScores, globalScores, this);
        // The message stays up until onResult or onError calls restorePrevious.
        TaxiMIDlet.game.showMessage("Downloading score....", true);
    }

    public void onResult(String result) {
        TaxiMIDlet.game.restorePrevious();

        // An empty result only restores the screen.
        if (!"".equals(result)) {
            TaxiMIDlet.game.showMessage(result, false);
        }

        save();
    }

    /**
     * Unlike onResult, an error leaves the stored tables as they are.
     */
    public void onError(int error) {
        TaxiMIDlet.game.restorePrevious();
        TaxiMIDlet.game.showMessage("Error downloading score", false);
        System.out.println("Error downloading hiscore: " + error);
    }
}
