/*
 * Keeps an app's settings as one byte array, stored as record 1 of a store named after the app.
 * startApp opens or creates the store and loads the record through prepareSave; if that fails or
 * the data is too short, onReset supplies defaults. writeRecords saves the array back. Callers
 * read and write single bytes or multi-byte numbers at fixed offsets, which works only after
 * startApp has filled settings. showSetup turns Registry items into a form and hands the edited
 * values to applySetup.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStoreException;

import app.ScreenRequest;

public abstract class SettingsBase extends AppBase
{
    // The settings persistent store is a single byte[].

    private Command okCommand = new Command("OK", Command.BACK, 1);

    private String recordName;

    protected byte[] settings;

    public SettingsBase(Platform midlet)
    {
        super(midlet);
        // Store name is the app name plus rsSuffix, so each app keeps its own store.
        recordName = getName() + rsSuffix;
    }

    public void startApp(boolean resumed)
    {
        super.startApp(resumed);
        
        // The store is loaded only when it is not already open, so a resume keeps the settings in
        // memory.
        if (getRecordStore(recordName) == null)
        {
            int tries = 0;
            boolean ok = false;
            // The body runs at most once, because tries reaches 2 on the second test. If reading
            // fails, the store is deleted and reopened empty, ok stays false, and onReset below
            // supplies the defaults.
            while (++tries < 2 && !ok)
            {
                try
                {
                    openRecordStore(recordName, true);
                    try
                    {
                        prepareSave();
                        ok = true;
                    }
                    catch (RecordStoreException e)
                    {
                        closeRecordStore(recordName);
                        try
                        {
                            midlet.deleteRecordStore(recordName);
                        }
                        catch (Exception e2)
                        {
                        }
                        openRecordStore(recordName, true);
                    }
                }
                catch (Exception e)
                {
                }
            }
            // Defaults are used when loading failed, nothing was read, or the record is under 100
            // bytes, the size subclasses index into.
            if (!ok || settings == null || settings.length < 100)
			{
				this.onReset();
			}
		}
	}

    protected final void prepareSave() throws RecordStoreException
    {
        super.prepareSave();

        settings = readRecord(recordName, 1);
    }

    protected void writeRecords() throws RecordStoreException
    {
        super.writeRecords();
        // The base class writes first, then the settings array goes to record 1.
        writeRecord(recordName, 1, settings);
    }

    /**
     * Stores the low 8 bits of value in byte key. For example, 257 is stored as 1.
     */
    public final void setSetting(int key, int value)
    {
        // Stores the low 8 bits of value in byte key. For example, 257 is stored as 1.
        settings[key] = (byte) value;
    }

    /**
     * Returns byte key sign-extended, so stored values 128 to 255 read back as negative numbers.
     */
    public final int getSetting(int key)
    {
        // Returns byte key sign-extended, so stored values 128 to 255 read back as negative
        // numbers.
        return settings[key];
    }

    public final void setLong(int offset, int length, long value)
    {
        LicenceManager.writeLong(value, settings, offset, length);
    }

    public final long getLong(int offset, int length)
    {
        return LicenceManager.readLong(settings, offset, length);
    }

    private Form setupForm;

    protected final void showSetup(Registry[] items)
    {
        try
        {
            // The form is created once and reused; the finally block empties it after each use.
            if (setupForm == null)
            {
                setupForm = new Form("Setup");
            }

            Item[] formItems = new Item[items.length];
            for (int i = 0; i < items.length; i++)
            {
                // Enter the register values as Items
                Registry reg = items[i];
                // Each item is seeded from its stored value.
                Item item = reg.createItem((int) getLong(reg.offset, reg.length));
                formItems[i] = item;
                setupForm.append(item);
            }

            Command[] cmds = { okCommand, LicenceManager.resetCommand };
            ScreenRequest dialogRequest = new ScreenRequest(null, setupForm,
                    cmds);
            dialogRequest.mode = 6;

            // Choosing reset restores the defaults. Any other result shows the form again for
            // editing, then applySetup stores the values before the previous display returns.
            Command command = Dialogs.show(dialogRequest);
            if (command == LicenceManager.resetCommand)
            {
                resetSettings();
            }
            else
            {
                Dialogs.showForm(setupForm, null, null, null, null);
                applySetup(items);
                Dialogs.restoreDisplay();
            }
        }
        finally
        {
            int size;
            // Items are removed from the end so that the remaining indexes stay valid. Emptying
            // the form lets the same Items be appended again next time, since an Item may belong
            // to only one container.
            while ((size = setupForm.size()) > 0)
            {
                setupForm.delete(size - 1);
            }
        }
    }

    protected void applySetup(Registry[] items)
    {
        // Enter the item values into the settings
        for (int i = 0; i < items.length; i++)
        {
            Registry register = items[i];
            int value = register.getValue();

            if (value != Integer.MIN_VALUE)
            {
                // Each value is written at its item's offset and length, leaving the rest of the
                // array as it was.
                setLong(register.offset, register.length, value);
            }
        }
    }
}
