/*
 * Saves and restores a game in nine record stores: "CabSave" holds the taxi state, and "CabSave_0"
 * to "CabSave_7" each hold one GameLoop slot, indexed 0 to 7. loadGame and saveGame both use only
 * the record with the highest ID in each store. They open and close each store in turn through the
 * shared recordStore field. Every exception is swallowed, so callers learn of a failed load only
 * when loadGame returns false, and never learn of a failed save.
 */
package CyriLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveManager {
    private RecordStore recordStore = null;

    /**
     * Removes only the taxi store; a later loadGame recreates it empty and returns false.
     */
    public void deleteSave() {
        try {
            RecordStore.deleteRecordStore("CabSave");
        }
        catch (Exception ex) {}
    }

    public boolean loadGame(final GameLoop gameLoop) {
        boolean loaded = false;
        try {
            this.recordStore = RecordStore.openRecordStore("CabSave", true);
            // The newest record is taken to have ID nextRecordID - 1, and an empty store throws to
            // reach the failure path.
            final int nextRecordID = this.recordStore.getNextRecordID();
            if (this.recordStore.getNumRecords() == 0) {
                throw new Exception();
            }
            gameLoop.taxi.loadState(new DataInputStream(new ByteArrayInputStream(this.recordStore.getRecord(nextRecordID - 1))));
            
            this.recordStore.closeRecordStore();
            
            for (int i = 0; i < 8; ++i) {
                this.recordStore = RecordStore.openRecordStore("CabSave_" + i, true);
                final int nextRecordID2 = this.recordStore.getNextRecordID();
                if (this.recordStore.getNumRecords() == 0) {
                    throw new Exception();
                }
                gameLoop.loadState(new DataInputStream(new ByteArrayInputStream(this.recordStore.getRecord(nextRecordID2 - 1))), i);
                
                this.recordStore.closeRecordStore();
            }
            // Set only after the taxi store and all eight slot stores each yielded a record.
            loaded = true;
        }
        catch (Exception ex) {
            // Closes whichever store was open when the failure happened; a second failure here is
            // ignored.
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
        return loaded;
    }

    public void saveGame(final GameLoop gameLoop) {
        try {
            this.recordStore = RecordStore.openRecordStore("CabSave", true);
            final int lastId = this.recordStore.getNextRecordID() - 1;
            final int numRecords = this.recordStore.getNumRecords();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            gameLoop.taxi.saveState(dataOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            
            // The first save adds a record, and later saves overwrite the newest record, so the
            // store holds one.
            if (numRecords == 0) {
                this.recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                this.recordStore.setRecord(lastId, byteArray, 0, byteArray.length);
            }
        }
        catch (Exception ex) {}
        try {
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
        
        // Each slot store has its own try blocks, so one failing slot does not stop the others
        // from being written.
        for (int i = 0; i < 8; ++i) {
            try {
                this.recordStore = RecordStore.openRecordStore("CabSave_" + i, true);
                final int lastId = this.recordStore.getNextRecordID() - 1;
                final int numRecords = this.recordStore.getNumRecords();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                gameLoop.saveState(dataOutputStream, i);
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                
                if (numRecords == 0) {
                    this.recordStore.addRecord(byteArray, 0, byteArray.length);
                }
                else {
                    this.recordStore.setRecord(lastId, byteArray, 0, byteArray.length);
                }
            }
            catch (Exception ex) {}
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception ex) {}
        }
    }
}
