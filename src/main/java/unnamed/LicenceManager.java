/*
 * Keeps an application's licence state and drives its licence screens. A 100-byte licence block is
 * stored in a record store, and the days left before expiry are worked out from it. Notices are
 * queued, and a worker thread runs a small state machine that shows menus, applies licence and
 * engineer codes, and requests keys over HTTP. start() calls startApp(), which loads the block and
 * starts the worker. run() then loops over processState() and showMenu(), while handleAction()
 * builds screens and describeAction() handles their commands. shutdown() and destroyApp() save
 * through saveState(). The worker and the screen handlers share licenceData, state and
 * actionPending.
 */
package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import app.ScreenRequest;

public abstract class LicenceManager implements ActionHandler, Runnable {

	protected Platform midlet;


	private static String [] strings = null;

	/**
	 * Milliseconds passed to processState on each worker loop, and the sleep used while stopped or
	 * resuming.
	 */
	private static int pollInterval = 1000;
	private boolean stopped;
	private String licenceKey;
	private String purchaseReference;
	private String email = null;
	/**
	 * Set whenever the reference, key or email changes; saveLicenceInfo writes record 3 only while
	 * this is set, and clears it only after a successful write.
	 */
	private boolean dirty= false;
	private int counter = 0;




	/**
	 * When set, the worker rebuilds and shows the main menu after its next processState pass; run
	 * sets it at thread start.
	 */
	private boolean actionPending;

	private Alert alert = null;
	/**
	 * Queue of {source, message} pairs that processState shows in state 1; startApp creates a new
	 * one on each full start.
	 */
	private Vector pendingActions;
	private String recordStoreName;
	private boolean expired;
	private static final Command aboutCommand = new Command("About" , Command.HELP , 31);
	private static final Command exitCommand = new Command("Exit" , Command.BACK , 3);
	protected static final Command resetCommand = new Command("Reset to defaults" , Command.HELP , 25);
	private static final int TEXTSCREEN= 8;

	private static Command backCommand;

	public static int platformType;
	protected static final Command setupCommand = new Command("Setup" , Command.SCREEN , 20);

	private boolean autoStart= false;

	private static final Command yesCommand;
	private static final Command noCommand;

	/**
	 * Times of the last four About visits, oldest first, used to detect four visits within one
	 * minute.
	 */
	private long[] aboutTimestamps = new long[4];
	private static final Command licenceMenuCommand = new Command("Licence Menu" , Command.SCREEN , 21);

	private MenuScreen menuScreen;


	protected Commands display;
	protected String rsSuffix = " RS";
	/**
	 * Licence block, little-endian fields: 0 marker (118 when valid), 1-2 version, 3-10 creation
	 * time, 16-19 device hash, 20-27 time of last shown notice, 29-30 expiry day, 31-34 control
	 * code, 35 licence type, 36-37 day a licence was applied; bytes from 40 on are refilled at
	 * random on each save.
	 */
	private byte[] licenceData;
	private String ersSuffix = "ERS";
	private boolean loaded = false;
	private int phoneCodeCache;
	private boolean upgradeRequired;
	/**
	 * Expiry day minus today; it goes negative after expiry, and isExpired only reports true from
	 * -3 on, giving three days of grace.
	 */
	private int daysRemaining;

	private long demoEnd ;

	private Thread worker;
	/**
	 * Delay after a failed code or registration, starting at 2000 ms and growing by half each time
	 * up to 60000: 2000, 3000, 4500, 6750 and so on; a successful code resets it.
	 */
	private int retryDelay = 2000;
	/**
	 * Worker state: 1 processes events and queued notices, 2 restarts, 3 opens Engineer Mode, 7
	 * opens the Licence Menu, 10 runs uninstall; any other value just sleeps.
	 */
	private int state = 1;
	/**
	 * Time of the last full start; a start within 24 hours of it is a resume that skips reloading
	 * the licence block.
	 */
	private long lastStart= 0;
	private boolean checked = false;
	private boolean running = false;
	private Hashtable recordStores = new Hashtable();  // name -> open RecordStore


	private boolean engineerMode = false;




	private static final CodeUtil codeUtil = new CodeUtil();



	private static Hashtable images = new Hashtable();



	private byte licenceType = 0;

	static {
		ErrorMessages messages = new ErrorMessages();
		Registry.register(messages);
		ErrorMessages.instance = messages;

		String platform ;
		platformType = ((platform = System.getProperty("microedition.platform")) != null
					&&
						platform.toLowerCase().indexOf("sonyericsson") >= 0)?
							Command.SCREEN : Command.BACK;

		yesCommand = Commands.okCommand;
		noCommand = new Command("No" , Command.CANCEL , 1);
		backCommand= Commands.backCommand;
	}

	private String deviceId;
	public static int choiceType = Choice.EXCLUSIVE;


	private LicenceManager() {
	}

	public final Platform getMidlet() {
		return midlet;
	}

	/**
	 * The licence store name is the application name plus "ERS", so an application named Foo uses
	 * "FooERS". The display must be created before the menu screen and the description that use
	 * it; the final getName call reports a failure through logError, which always rethrows.
	 */
	protected LicenceManager (Platform m) {
		this.midlet = m;
		recordStoreName = getName() + ersSuffix;
		display = Commands.create(this);

		menuScreen = new MenuScreen(this ,  m.getInfo());
		display.setDescription("Licence Menu" , ErrorMessages.describe(3255));
		try {
			getName();
		} catch (Throwable e) {
			logError("load" , e);
		}
	}


	/**
	 * Needs licenceData from startApp. The end date is now plus the days left in milliseconds; for
	 * example, 30 days adds 2,592,000,000 ms. Nothing is added when the type byte is zero or when
	 * the days left are outside 1 to 3649.
	 */
	public final void appendLicenceText(Vector text) {
		// licensed, with less than ten years left
		if ( licenceData[35] > 0  && daysRemaining < 3650
				&& daysRemaining > 0) {
			Date d = new Date();
			long end = d.getTime() +  daysRemaining * 1000 * 60 * 1440L;
			d.setTime(end);
			text.addElement("\nLicensed until " + d);
		}
	}

	/**
	 * Clearing worker makes the run loop end on its next check. State is saved before the stores
	 * close, because saving needs them open. Errors are swallowed and the result is always true.
	 */
	public final boolean shutdown(boolean force) {
		worker = null;
		try {
			saveState();
			Enumeration e = recordStores.keys();
			while (e.hasMoreElements()) {
				closeRecordStore((String)e.nextElement());
			}
			display.setHandler(null);
		} catch (Error ignored) {
		}
		return true;
	}


	/**
	 * Does nothing while no store is open. Each save is caught on its own, so a failed licence
	 * save still lets the subclass records be written.
	 */
	private void saveState() {
		if (recordStores.size() != 0) {
			try {
				saveLicenceRecords();
			} catch (Exception e) {
				display.setStatus("Save ERS failed");
				e.printStackTrace();
			}
			try {
				writeRecords();
			} catch (Exception e) {
				display.setStatus("Save RS failed");
				e.printStackTrace();
			}
		}
	}

	/**
	 * The block is wrapped in a Packet with a random long and encoded with ObjectCodec, so the
	 * stored bytes change on every save even when the licence has not changed.
	 */
	private void saveLicenceRecords() throws RecordStoreException {
		if (licenceData != null) {
			Random r = new Random();
			int id;
			// overwrite the unused tail with random bytes
			for (int i = 40; i < licenceData.length; i += id % 8) {
				id = r.nextInt() ;
				licenceData[i] =  (byte)((id %2 ==0) ? 0 : id);
				if (id < 0) id = -id;
			}

			Packet p = new Packet(new Random().nextLong()  ,licenceData);
			ObjectCodec oc = new ObjectCodec();
			byte [] data = oc.encode(p);
			RecordStoreException ex = null;
			// Both records are always attempted. ex is cleared before each write, so only a
			// failure on the last one, record 4, is rethrown.
			int ids[] = new int[]{1 , 4};

			// the block is kept in two records; the second is read if the first fails
			for (int i = 0; i < ids.length; i++) {
				try {
					ex = null;
					writeRecord(recordStoreName, ids[i] , data);

				} catch (RecordStoreException e)  {
					ex= e;
				}
			}
			if (ex != null ) {
				throw ex;
			}
		}
	}


	protected void prepareSave() throws RecordStoreException {
	}

	/**
	 * Hook for subclass data; saveState calls it after the licence block is saved and reports any
	 * failure as "Save RS failed".
	 */
	protected void writeRecords() throws RecordStoreException {
	}

	/**
	 * Registers the store by name so that the read, write, close and save paths can find it;
	 * opening the same name again replaces the entry.
	 */
	protected final RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
		RecordStore rs  = midlet.openRecordStore(name , create);
		recordStores.put(name , rs);
		return rs;
	}


	/**
	 * Fails with RecordStoreNotOpenException unless the store was opened through openRecordStore.
	 */
	public final byte[] readRecord(String storeName, int i) throws RecordStoreException {
		RecordStore rs =
			getRecordStore(storeName);
		if (rs == null) {
			throw new RecordStoreNotOpenException(storeName + " not yet open");
		}
		return rs.getRecord(i);
	}

	/**
	 * An id of -1 appends at the next id. An id below the next id overwrites that record. A higher
	 * id pads with empty records first: if the next id is 2 and the id is 4, empty records 2 and 3
	 * are added and the data becomes 4. Null bytes are written as an empty record.
	 */
	public final void writeRecord(String storeName, int i, byte[] bytes) throws RecordStoreException {
		RecordStore rs =
			getRecordStore(storeName);
		if (rs != null) {
			try {
					int len = (bytes == null) ? 0 : bytes.length;
					int j = rs.getNextRecordID();
					if (i == -1) {
						i = j;
					}
					if ( j > i) {
						rs.setRecord(i, bytes, 0, len);
					} else {
						// pad with empty records up to the wanted id
						while (j < i ) {
							rs.addRecord(null ,0,0);	j++;
						}
						rs.addRecord(bytes, 0, len);
				}
			} catch (RecordStoreException ex) {
				throw ex;
			}
		} else   {
			throw new RecordStoreNotOpenException(storeName + " not known to midlet");
		}
	}

	protected void onReset() {


	}



	protected final RecordStore getRecordStore(String storeName) {
		return ((RecordStore)recordStores.get(storeName));
	}



	/**
	 * Close errors are ignored, and the entry is dropped either way so later lookups see the store
	 * as not open.
	 */
	protected final void closeRecordStore(String storeName) {
		RecordStore rs = getRecordStore(storeName);
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception ex) {
			}
			recordStores.remove(storeName);
		}
	}

	/**
	 * A call within 24 hours of lastStart is treated as a resume, and lastStart moves only on a
	 * full start. A start made 23 hours after a full start resumes; one made 25 hours after
	 * reloads. running stays false during startApp so that the worker idles until setup finishes.
	 */
	public final void start() {
		try {
			running = false;
			long time = System.currentTimeMillis();
			boolean autoStart = time <= lastStart +
					(60* 60 *24 * 1000) ;
			startApp(autoStart);
			if (!autoStart) {
				lastStart = time;
			}
		} finally {
			running = true;
		}
	}

	/**
	 * Both paths renew the display and start a new worker thread in state 1. Only a full start
	 * reloads the licence block from record 1, or from record 4 if 1 is missing, and queues the
	 * expiry notices. The autoStart field is always cleared here.
	 */
	public void startApp(boolean autoStart) {
		if (!autoStart) {
			display.setStatus(null);
		}
		this.autoStart= false;
		this.display = display.renew();
		this.display.setHandler(this);
		RecordStore rs;
		String msg = null;
		if (!autoStart) {
			pendingActions = new Vector();
			byte [] licenceBytes = null;
			try {

				rs = openRecordStore(recordStoreName , true);
				try {
					try {
						licenceBytes= rs.getRecord(1);
					} catch (RecordStoreException rse1) {
						licenceBytes = rs.getRecord(4);
					}
				} catch (RecordStoreException rse2) {
					display.setStatus("Initializing");
				}
			} catch (RecordStoreException rse) {
				queueAction("Information" , "Create ERS failed - " + rse);
			}

			licenceData = loadLicenceData(licenceBytes);
		}

		if (!autoStart) {
			upgradeRequired = false;
			// A stored expiry day of 0 is set to day 1, which leaves daysRemaining hugely
			// negative, so a block with no expiry counts as expired.
			int expiryDay = (int)readLong(licenceData , 29, 2);
			if (expiryDay == 0) {
				expiryDay = resolveExpiryDay(1, licenceData);
			}
			daysRemaining = expiryDay - currentDay();
			int  licenceType = licenceData[35];
			// Inside the grace period the licence-required notice is queued. With 1 to 6 days left
			// a countdown is queued unless the type is 2; with 1 day the text reads "1 day.". With
			// more days left and no licence, a restricted-functionality notice is queued.
			if ( daysRemaining <= 0) {
				upgradeRequired = false;
				if (!isExpired()) {
					msg = "To continue using this application, a licence is required.";
				} else if (upgradeRequired) {
				}
			} else if (daysRemaining < 7) {
				if (licenceType != 2) {
					msg = "This application will stop working in "
						+ daysRemaining + " day" + ((daysRemaining == 1 )? "." : "s.");
				}
			} else if (!isLicensed()){
				msg = "This application is not yet licenced. Functionality may be restricted.";
			}
			if (msg != null) {
				queueAction("Information" ,
					msg + "\n\nLicences can be obtained from " + "http://vendor.example/shop.html");
			}
		}
		state = 1;
		stopped = false;
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Record 3 holds fixed text fields: characters 0-19 are the reference, 20-63 the key and 64 on
	 * the email. It is loaded only while email is null, and any failure, such as a missing or
	 * short record, leaves all three as empty strings.
	 */
	private void loadLicenceInfo() {
		if (email == null) {
			try {
				byte [] b = readRecord(recordStoreName , 3);
				String s = new String(b);
				purchaseReference = s.substring(0, 20).trim();
				licenceKey= s.substring(20, 64).trim();
				email = s.substring(64).trim();

			} catch (Exception e) {
				purchaseReference = "";
				email = "";
				licenceKey = "";
			}
		}

	}


	/**
	 * Writes a 128-byte record with the same offsets that loadLicenceInfo reads. Failures are
	 * swallowed and dirty stays set, so a later call tries again.
	 */
	private void saveLicenceInfo() {
		if (dirty) {
			try {
				byte [] b = new byte[128];
				if (purchaseReference != null) {
					byte [] ar = purchaseReference.getBytes("UTF-8");
					System.arraycopy(ar,0,b,0,ar.length);
				}
				if (licenceKey != null) {
					byte [] ar = licenceKey.getBytes("UTF-8");
					System.arraycopy(ar,0,b,20,ar.length);
				}
	
				if (email != null) {
					byte [] ar = email.getBytes("UTF-8");
					System.arraycopy(ar,0,b,64,ar.length);
				}
				writeRecord(recordStoreName , 3  , b);
				dirty = false;
			} catch (Exception e) {
			}
		}
	}


	public final boolean isRunning() {
		return (worker != null) && running;
	}


	/**
	 * A daysRemaining of -2 is still inside the grace period; -3 is expired.
	 */
	public final boolean isExpired() {
		return daysRemaining + 3 <= 0;
	}

	/**
	 * Licensed means a positive type byte at offset 35 and not yet past the grace period.
	 */
	private boolean isLicensed() {
		int  b = licenceData[35];
		return (b > 0) & !isExpired();
	}

	protected String getTitle() {
		return null;
	}



	/**
	 * A null argument builds a fresh block and applies the cold init code. Otherwise the Packet
	 * payload is decoded; if decoding fails, the raw bytes are kept only when the marker byte
	 * reads 118, and a fresh block is built in their place. A version of 2 or more is rewritten as
	 * 3, and the warm init code is applied.
	 */
	protected byte[] loadLicenceData(byte[] licenceData) {
		if (licenceData == null) {
			// fresh block: marker, version and creation time
			licenceData =  new byte[100];
			writeLong(118, licenceData, 0, 1);
			writeLong(3,	licenceData, 1, 2);
			writeLong(0 ,	licenceData, 11, 4);
			writeLong(System.currentTimeMillis(), licenceData, 3, 8);
			storeDeviceHash(licenceData);
			this.licenceData = licenceData;
			applyInitCode("IslColdValue");
		} else {
			try {
				ObjectCodec oc = new ObjectCodec();
				Packet p = (Packet) oc.decode(licenceData);
				licenceData = (byte []) p.getPayload();
			} catch (Exception e) {
				int initCode ;
				if ((initCode= (int)readLong(licenceData, 0, 1)) != 118) {
					licenceData = loadLicenceData(null);
				}
			}
			if ((int)readLong(licenceData, 1, 2) < 2) {
				loadLicenceData(null);
			} else {
				writeLong(3,	licenceData, 1, 2);
			}
			this.licenceData = licenceData;
			applyInitCode("IslWarmValue");
		}
		return licenceData;
	}

	/**
	 * The code comes from a system property and is applied with a fixed phone code. A failure
	 * queues a notice and then sleeps 30 seconds on the calling thread.
	 */
	private void applyInitCode(String key) {
		String code;
		if (( code = System.getProperty(key)) != null) {
			try {
				applyCode("2475475" , code);
			} catch (Exception e) {
				queueAction("" , "Invalid Initialization code 1");
				try {
					Thread.currentThread().sleep(30000);
				} catch (InterruptedException e1) {
				}
			}
		}
	}

	/**
	 * Whole UTC days since the epoch, from integer division of the millisecond clock.
	 */
	private static int currentDay() {
		return (int)(System.currentTimeMillis() / 86400000L);
	}

	/**
	 * A positive value is taken as an absolute day. A zero or negative value counts days from
	 * today, so with today at 20000, an input of -30 stores 20030 and sets daysRemaining to 30.
	 * The value is stored in two bytes, so anything above 65535 reads back truncated.
	 */
	private int resolveExpiryDay(int expiryDay, byte[] licenceData) {
		int today = currentDay();
		// a non-positive value is a period in days counted from today
		expiryDay = (expiryDay <= 0) ?   today - expiryDay
				: expiryDay;
		writeLong(expiryDay, licenceData, 29, 2);
		daysRemaining = expiryDay - today ;
		return expiryDay;
	}

	protected Displayable createMainScreen() {
		return new Form(getName());
	}



	/**
	 * Saves only once per start: stopped blocks a second save until startApp clears it.
	 */
	public final void destroyApp() {
		if (!stopped) {
			saveState();
		  	display.renew();
		}
		stopped = true;
	}


	public final boolean isStopped() {
		return stopped;
	}


	/**
	 * Choosing yes runs the onReset hook and sets state 2, so the worker restarts the application;
	 * choosing no returns to state 1.
	 */
	protected final void resetSettings() {
		String msg = "Do you want to reset all settings?";
		if (confirm("Reset to defaults" , msg )) {
			display.setStatus(null);
			onReset();
			state = 2;
		} else {
			state = 1;
		}
	}


	/**
	 * Clearing worker ends the current loop before destroyApp saves. start may then only resume,
	 * without reloading, when the last full start was within 24 hours.
	 */
	private void restartApp( ) {
		worker = null;
		display.setStatus("Restarting");
		destroyApp();
		try {
			start();

		} catch (Throwable t) {
			logError("restart", t);
		}
	}


	public final void requestAction() {
		actionPending = true;
	}


	/**
	 * The main screen is built by handleAction under the application's name, and bit 0x10 is set
	 * on its mode before it is shown; any failure is shown as an error.
	 */
	protected void showMenu() {
		if (stopped) {
			midlet.showMain();
			return;
		}

		ScreenRequest cardRequest = new ScreenRequest(getName());

		try {
			handleAction(cardRequest);
			cardRequest.mode |= 0x10;
			display.show(cardRequest);

		} catch (Exception ex) {
			display.showError(cardRequest.title , ex);
		}
	}


	/**
	 * The Licence Menu command is offered when there is no valid licence or fewer than 14 days
	 * remain.
	 */
	protected void addMenuCommands(Vector commands) {
		commands.addElement(aboutCommand);
		if (!isLicensed() || daysRemaining < 14) {
			commands.addElement(licenceMenuCommand);
		}
		commands.addElement(exitCommand);
	}

	private List licenceList;


	private TextField keyField;



	private TextField referenceField;

	private TextField emailField;


	/**
	 * Action and title are compared with ==, so a branch matches only when the request carries the
	 * same interned string constants used here. The result is the name of the next screen, "Back",
	 * "Main" or null. Any Throwable, checked ones included, is rethrown without being wrapped.
	 */
	public String describeAction(ScreenRequest cardRequest) {
		try {
		String cmd = cardRequest.action;
		String sender = cardRequest.title;
		String choice = null;


		if (cmd == "Exit") {
				exitApp();
				state = 1;
		} else if (cardRequest.command == Commands.linkCommand) {
			Item item;
			if ((item = cardRequest.item) != null && item instanceof StringItem) {
				String url = ((StringItem) item).getText();
				if (midlet.platformRequest(url)) {
					exitApp();
				}
			}
		} else if (cmd == "Uninstall Licence") {
			uninstallLicence();
		} else if (cmd == "Stop Demo")  {
				demoEnd = 0;
		} else if (cmd == "Setup") {
			onSetup();
			actionPending = true;
		} else if (sender == "Licence Menu"
				&& (cmd  == "OK" || cardRequest.command == List.SELECT_COMMAND) ) {
			String selectedLicenceOption;
			choice = selectedLicenceOption =
					licenceList.getString(
							licenceList.getSelectedIndex() );

			loadLicenceInfo();
			if (selectedLicenceOption != "Set Licence Key"
				&& licenceKey.length() > 0) {
				StringBuffer message;
				(message = new StringBuffer())
					.append(ErrorMessages.describe(3252) + "\n")
					.append(ErrorMessages.describe(3904) + "\n\n")
					.append("Set Licence Key?");
				Command answer = display.askChoice("Licence Menu", message.toString() ,
					new Object[]{"Set Licence Key" , selectedLicenceOption
				});
				choice = answer.getLabel();
			}
		} else if ((sender == "Engineer Mode" || sender == "Set Licence Key") && cmd == "OK") {
				String label = ((Item)keyField).getLabel();
				String code = keyField.getString();
				if (code.length() == 0) {
					choice = "Back";
				} else {
					if (sender == "Set Licence Key") {
							try {
								int qty = Integer.parseInt(code);
								loadLicenceInfo();
								if (licenceKey.length() > 0) {
								  	String base = licenceKey;
									int expected = getSecret().hashCode();
									expected = (expected % 47547) & 0xffff;
									int id = CodeUtil.encode(expected , base) & 0xffff;
									// a short numeric code matching the stored key applies that key
									if (id == qty) {
										code = licenceKey;
									}
								}
							} catch (Exception ex) {
							}
					}
					String len;
					try {
						// On success the stored reference and key are cleared and saved. Set
						// Licence Key then restarts through state 2, while Engineer Mode goes
						// back. When applyCode returns null, the message reads as the label plus "
						// OK".
						len = applyCode(getPhoneCode(), code);
						retryDelay = 2000;
						purchaseReference = "";
						licenceKey = "";
						dirty = true;
						saveLicenceInfo();

						if (cardRequest.title != "Engineer Mode") {
							state = 2;
							choice = "Main";
						} else {
							choice = "Back";
						}
						if (len == null) {
							len = label + " OK";
						}
					} catch (Exception ex) {
						// A failure shows the error text, then blocks for the current delay before
						// the delay grows, so the third failure in a row waits 4500 ms; the
						// warning line is added once the delay passes 5000.
						String prefix = "Invalid " + label + "!\n";


						int delay = retryDelay;
						if (delay > 5000) {
							prefix += "WARNING Invalid entries may damage the application";
						}
						retryDelay = (retryDelay * 3) / 2;
						if (retryDelay > 60000) { retryDelay = 60000; }
						Displayable d = display.createScreen(new ScreenRequest(cmd , prefix));
						display.showScreen(TEXTSCREEN, d);
						Thread.currentThread().sleep(delay);
						len = null;
						choice = "Back";
					}
					if (len != null) {
						showMessage(sender, len);
					}
				}
		} else if (sender == "Update Software" && cmd  == "OK") {
				exitApp();
		} else if ((sender == "Request Licence Key" || sender == "Request Trial Key")
				&& cmd  == "OK") {
			// Changed fields are saved before sending, so they survive a failed request. A
			// successful reply restarts the application.
			boolean trialKey = sender == "Request Trial Key";
			String reference = referenceField.getString().trim();
			String address = emailField.getString().trim();
			try {
				if (!reference.equals(purchaseReference) || !address.equals(email)) {
					purchaseReference = reference;
					email = address;
					dirty = true;
					saveLicenceInfo();
				}
				if (sendRegistration(trialKey, 0, address, "Requesting key")) {
					showMessage(sender, ErrorMessages.describe(3266));
					restartApp();
				}
			} catch (Exception e) {
				// The retry time is taken from the delay before it grows. A SecurityException,
				// such as a refused network permission, explains the problem and exits; other
				// errors are shown, and the thread then sleeps out any time left.
				long retryAt = System.currentTimeMillis() + retryDelay;
				retryDelay = (retryDelay * 3) / 2;
				if (retryDelay > 60000) { retryDelay = 60000; }
				if (e instanceof SecurityException) {
					showMessage("Registration", new Object[] {
						ErrorMessages.describe(3207),
						ErrorMessages.describe(593086) + "http://" + "registry.example"
					});
					exitApp();
				} else {
					display.showError("OTA registration", AppException.wrap(32, e));
				}
				int wait;
				if ((wait = (int) (retryAt - System.currentTimeMillis())) > 0) {
					display.setStatus(null);
					Thread.currentThread().sleep(wait);
				}
			}
			choice = "Back";
		} else if (cmd != "Timeout") {
				state = 1;
		}
		return choice;
	} catch (Throwable e) { throw rethrow(e); }
	}


	/**
	 * Error and RuntimeException are rethrown as they are; checked exceptions return normally, so
	 * callers must handle them themselves.
	 */
	public static void rethrowUnchecked(Throwable e) {
		if (e instanceof Error) throw (Error)e;
		if (e instanceof RuntimeException) throw (RuntimeException)e;	}


	/**
	 * Generic erasure lets a checked exception pass without being declared. The RuntimeException
	 * return type lets callers write "throw rethrow(t)" to satisfy flow analysis, but the method
	 * never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}


	/**
	 * Sends a registration with "TRIAL" or the purchase reference as key. The reply holds the key,
	 * the content and the flags, in that order. The result is true only when the reply code was
	 * applied at once; a key that is only stored returns false.
	 */
	private boolean sendRegistration(boolean trial, int flags ,
			String email , String message) {
		try {
		boolean registeredOK= false;


			String key = trial ? "TRIAL" : purchaseReference;
			Checksum checksum;
			(checksum = checksum()).update(getTitle());
			String phoneCode = getPhoneCode();
			Integer checksumValue = new Integer( checksum.getValue() );
			String digest = checksum.getDigest();
			String machineId = getDeviceAddress();
			if (machineId == null)  machineId = "";
			Vector response = fetchRegistration(
				new SettingEntry(phoneCode , checksumValue,
							 	digest, machineId, email, key,
								System.getProperty("microedition.platform"),
								"7"), message);


			String xKey = (String) response.elementAt(0);
			Object content = response.elementAt(1);
			int flags2 = ((Integer)response.elementAt(2)).intValue();
			if (xKey != null) {
				// flag 1: the reply is a licence key to keep, else a code to apply now
				if ((flags2 & 1) != 0) {
					licenceKey=  xKey;
					dirty = true;
					saveLicenceInfo();
				} else {
					try {
						applyCode(getPhoneCode(), xKey);
						registeredOK = true;
					} catch (Exception e) {
						throw new Exception("OTA registration failure 3");
					}
				}
			}
			// Reply content is shown when no filter flags were given, or when they share a bit
			// with the reply flags.
			if (content != null && (flags == 0 || ((flags & flags2) != 0)) ) {
				display.post(new ScreenRequest("Registration" , content , Commands.backCommand));
			}

		return registeredOK;
		} catch (Throwable t) { throw rethrow(t); }
	}


	/**
	 * The request fields go into a Packet with a random id, wrapped in an envelope with a fixed
	 * format number, a version code and a type byte. After a 5-second wait a cancellable wait
	 * screen is shown, and polling continues about once a second for up to 50 seconds. The reply
	 * must be a Packet that matches the request's Packet, or an exception is thrown.
	 */
	private Vector fetchRegistration(SettingEntry sd, String message)
			 {
		try {
		StreamTask streamTask = new PostTask();
			Vector v = new Vector();
			v.addElement(sd.name);
			v.addElement(sd.count);
			v.addElement(sd.value);
			v.addElement(sd.unit);
			v.addElement(sd.key);
			v.addElement(sd.group);
			v.addElement(midlet.getDeviceInfo());
			Packet packet = new Packet(new Random().nextLong() ,	v);
			v = new Vector();
			v.addElement(new Integer(7));
			v.addElement(new Long(Checksum.versionCode(midlet.getVersion())));
			v.addElement(new Byte((byte)(1 )));
			v.addElement(packet);
			Long requestId = new Long(System.currentTimeMillis());
				display.setStatus(message);
			streamTask.start(requestId ,
					"http://" + "registry.example" +  "/servlet/registration?AC=D" , v );
			ObjectCodec data = null;
			if ((data = streamTask.poll(5000L)) == null) {

				Commands.showWaitScreen(message,  null
					,
					Commands.createText("\n\nPress Cancel, to ignore for now and try again later"));
				Commands.refresh();

					// keep polling for up to 50 seconds unless cancelled
					for (int waited = 0; waited < 50000
							&& (data = streamTask.poll(0L)) == null
							&& display.waitForCommand(null , 1000) != Commands.cancelCommand;
							waited += 1000) {
					}
			}
			Packet packet2;
			if (data == null) {
				throw new Exception("Connection timeout or cancelled");
			} else {
				try {
					packet2= (Packet)(data.getObject());
				} catch (ClassCastException e ) {
					throw new Exception("OTA registration failure 1");
				}
				if ( !packet2.matches(packet)) {
					throw new Exception("OTA registration failure 2");
				}
			}
			return (Vector)packet2.getPayload();
		} catch (Throwable t) { throw rethrow(t); }
		}

	/**
	 * The loop runs only while this thread is the current worker, so replacing or clearing worker
	 * stops it. A timeout outside state 1 resets the state, and a timeout in state 1 ends the
	 * loop. Other errors are shown, then the state is reset and the menu shown again.
	 */
	public void run() {
		actionPending = true;
		while (worker == Thread.currentThread()) {
			try {
				if (!isRunning()) {
					Thread.currentThread().sleep(50);
				} else {
					processState(pollInterval);
					if (worker == Thread.currentThread() && actionPending) {
						actionPending = false;
						showMenu();
					}
				}
			} catch (TimeoutException te ) {
				if (state != 1) {
					state = 1;
				} else {
					break;
				}
			} catch (Throwable t) {
				if (worker == Thread.currentThread()) {
					String title = "process " + state ;
					try {
						display.showError(title , t);
					} catch (Exception e) {
						System.out.println("run exception " + t);
					}
					state = 1;
					actionPending = true;
				}
			}
		}
	}

	/**
	 * Returns at once if called from any thread other than the worker; a negative timeout is
	 * treated as 0.
	 */
	protected void processState(long timeout) {
		try {
		if (worker != Thread.currentThread()) {
			return;
		}
		if (timeout < 0) { timeout = 0;}
		if (stopped || autoStart) {
			Thread.currentThread().sleep(pollInterval);
			return;
		}
		switch (state) {
			case 1:
                // Notices are shown in queue order, and the time of each is stored at offset 20 of
                // the block.
                if(pendingActions.size() > 0) {
					while(pendingActions.size() > 0) {
						Object args[] = (Object [])pendingActions.elementAt(0);
						pendingActions.removeElementAt(0);
						showMessage((String)args[0] , args[1]);
						long time = System.currentTimeMillis();
						writeLong(time, licenceData, 20, 8);
					}
					state = 1;
                }
				// A nonzero control code sends the machine to uninstall; otherwise, an expired
				// licence opens the Licence Menu and marks the application as expired.
				int controlCode = (int) readLong(licenceData, 31, 4);
				if (controlCode != 0) {
					state = 10;
				} else {
					boolean expired = isExpired();
					if (expired) {
						this.expired= true;
						state = 7;
					}
				}
				// Waits at least 1 ms for events.
				if (timeout < 1) timeout = 1;
				display.processEvents(null, (int)timeout);
				break;
			case 2:
				state = 1;
				restartApp( );
				break;
			case 3:
				display.open(this, "Engineer Mode");
				actionPending = true;
				state = 1;
				break;
			case 7:
				display.open(this, "Licence Menu");
				break;
			case 10:
				uninstallLicence();
				break;
			default:
				Thread.currentThread().sleep(timeout);
				break;
			}
		} catch (Throwable t) { throw rethrow(t); }
	}


	protected void onSetup() {
	}


	private void exitApp() {
		shutdown(true);
		midlet.notifyDestroyed();
	}


	/**
	 * When a control code is already set or there is no valid licence, the confirm step is skipped
	 * and any existing code is shown again. Otherwise the device hash is regenerated and the
	 * cached phone code cleared, so the phone code changes. The uninstall code is then stored,
	 * expiry set to today and the type byte cleared. From the result screen, Licence Menu switches
	 * to state 7 and Exit quits.
	 */
	private void uninstallLicence() {
					int uninstallCode;
					if ((uninstallCode = (int)
							readLong(licenceData, 31, 4)
						) != 0
						|| !isLicensed()
								) {
					} else {
						if (!confirm("Uninstall Licence"  ,
							"WARNING - This will uninstall the licence and disable "
												+ getName() + ", confirm?")) {
							state = 1;
							return;
						}
						// reset phonecode
						byte [] le = licenceData;
						phoneCodeCache = 0;
						storeDeviceHash(le);
						int phoneCodeInt = getPhoneCodeValue();
						uninstallCode = new CodeUtil().uninstallCode(phoneCodeInt,  getName());
						writeLong(uninstallCode, le, 31, 4);
						resolveExpiryDay(0, le);
						this.licenceData[35] = 0;
					}
					if (uninstallCode != 0) {
						Command screenCommand;
						if ((screenCommand = display.askItems("Licence Removed" ,
								new Item[] {
									new StringItem(getName() , null),
									new StringItem("Phone Code" , getPhoneCode()),
									new StringItem("Uninstall Code" ,
										uninstallCode + "\n")
							},
							new Command[] { licenceMenuCommand, exitCommand,
								backCommand})) == licenceMenuCommand) {
							expired = false;
							state = 7;
							return;
						} else if (screenCommand == exitCommand) {
							exitApp();
						}
					}

	}
	/**
	 * A code whose first three letters match the check and whose next digits parse as 1 returns a
	 * display string instead of being applied. Otherwise the code is decoded as text, then as a
	 * decimal number, and the first error is rethrown if both fail. Any failure, including a code
	 * under three characters, becomes AppException 3204, and success returns null.
	 */
	private final String applyCode(String phoneCode, final String code
			) throws AppException {
		String err = null;
		StringBuffer buffer ;
		try {
		String value = code.toLowerCase();
		char [] data = value.toCharArray();
		if (data[1] == 'p' && data[2] == 'j' && data[0] == 'g') {
			switch (Integer.parseInt(value.substring(3,
					Math.min(value.length() ,6)))) {
			case 1:
				String phoneCode2 = getSecret();
				return getPhoneCode() + " " + CodeUtil.format(phoneCode2);
			 default:
				break;
		 	}
		}
		try {
			err = computeCode(phoneCode, value);
		} catch (Exception ex) {
			try {
				err = computeCode(phoneCode, CodeUtil.fromNumber( Long.parseLong(value)));
			} catch (Exception ex2) {
			}
			if (err == null) {
				throw ex;
			}
		}

		// a set high bit starts each engineer code in the decoded text
		err += (char)0x80;

		buffer = new StringBuffer();
		for (int i =0; i < err.length() ; i++) {
			int cmd = err.charAt(i);
			if ((cmd &0x80) == 0x80) {
				if (buffer.length() > 0) {
					applyEngineerCode(buffer.toString());
					buffer.setLength(0);
				}
				cmd &= 0x7f;
			}
			buffer.append((char)cmd);
		}
		return null;

		} catch (Throwable t) {
			throw new AppException(3204, null);
		}
	}

	// d: delete, s: save, ul: uninstall, v/w: view/write bytes, l/sl/t: set licence
	private final void applyEngineerCode(String buffer) {
		try {
			int codeToApply;
				if (licenceData == null) {
					throw new Exception("Missing ERS");
				}
				if (buffer.equals("d")) {
					closeRecordStore(recordStoreName);
					midlet.deleteRecordStore(recordStoreName);
					licenceData =  loadLicenceData(null);
					return;
				}
				if (buffer.equals("s")) {
					saveLicenceRecords();
					return;
				}
				if (buffer.equals("ul")) {
					uninstallLicence();
					return;
				} else if (buffer.startsWith("v")) {
					// "v1f4" reads hex start 0x1f (31) and one hex digit of count (4), and shows
					// bytes 31 to 34 in hex.
					String opArg = buffer.substring("v".length());
					int start = Integer.parseInt(opArg.substring(0, 2), 16);
					int end = Integer.parseInt(opArg.substring(2,3) , 16);
					StringBuffer sb = new StringBuffer();
					for (int i = start; i < start + end; i++) {
						int b = ((int)licenceData[i]) & 0xff;
						sb.append(" ").append(b < 16 ? "0"  : "")
							.append(Integer.toHexString(b));
					}
					showMessage("Engineer View" ,
						new Item [] { new StringItem(Integer.toHexString(start) , sb.toString()) });
					return;
				} else if (buffer.startsWith("w")) {
					// Two hex digits give the start index, then each further pair writes one byte:
					// "w23aabb" writes 0xaa at 35 and 0xbb at 36. A final single digit is parsed
					// alone.
					String opArg = buffer.substring("w".length());
					int bidx = Integer.parseInt(opArg.substring(0, 2), 16);
					for (int i = 2; i < opArg.length(); i += 2) {
						String d = opArg.substring(i);
						if (d.length() > 2) {
							d = d.substring(0, 2);
						}
						int b = Integer.parseInt(d, 16);
						licenceData[bidx++] = (byte)b;
					}
				} else if (
						buffer.startsWith("l")|| buffer.startsWith("sl")
							|| buffer.startsWith("t")) {
					// "l" alone sets the absolute expiry day 32767 and clears byte 15. Any of
					// these prefixes followed by two characters sets a period through parsePeriod,
					// and any other length is rejected. Type byte 35 becomes 1 for l, 2 for sl and
					// 3 for t; only t keeps the control code. Offset 36 records today.
					String prefix;
					prefix = "l";
					if (buffer.startsWith("sl")) {
						prefix = "sl";
					} else if (buffer.startsWith("t" )) {
						prefix = "t";
					}
					codeToApply = 32767;
					if (buffer.equals("l")) {
							licenceType = 0;
							licenceData[15] = 0;
					} else {
						String period = buffer.substring(prefix.length());

						if (period.length() == 2) {
							codeToApply = CodeUtil.parsePeriod(period);
						} else {
							throw new Exception("Invalid code");
						}
					}

					if (prefix != "t") {
						writeLong(0, licenceData, 31, 4);
					}
					writeLong(prefix == "l" ? 1
						 :  (prefix == "t" ? 3 : 2), licenceData, 35, 1);
					int day;
					writeLong((day = currentDay()), licenceData, 36, 2);
					resolveExpiryDay(codeToApply , licenceData);
				} else {
					throw new Exception("Invalid code");
				}
		} catch (Throwable t) {
			throw rethrow(t);
		}
			}


	/**
	 * With a device address, the hash is encoded from the normalised address and the secret; with
	 * no address or on failure, a random value is used. The result is stored at offset 16, where
	 * the phone code is derived from it.
	 */
	private void storeDeviceHash(byte[] licenceData) {
		String bluetoothId = getDeviceAddress();
		int code = Integer.MAX_VALUE;
		if (bluetoothId != null) {
			bluetoothId = CodeUtil.normalize(bluetoothId);
			String secret = getSecret();

			try {
				int id = secret.hashCode();
				code = CodeUtil.encode((id % 47547) , bluetoothId);
			} catch (Exception e) {
			}
		}
		if (code == Integer.MAX_VALUE) {
			code = ((hashCode() ) + (new Random()).nextInt());
		}
		writeLong(code, licenceData , 16, 4);
	}

	/**
	 * Prefers the device id and falls back to the Bluetooth address; an id made only of '0'
	 * characters, such as "000000000000", counts as none.
	 */
	private String getDeviceAddress() {
		String bluetoothId= getDeviceId();
		if (bluetoothId == null) {
				bluetoothId = midlet.getBluetoothAddress();
		}
		if (bluetoothId != null) {
			boolean allZeroes = bluetoothId.replace('0' , ' ').trim().length() == 0;
			if (allZeroes) {
				bluetoothId= null;
			}
		}
		return bluetoothId;
	}

	/**
	 * Derived once from the device hash at offset 16 and then cached; since 0 means not computed,
	 * a result of 0 is worked out again on each call.
	 */
	private int getPhoneCodeValue() {
		if (phoneCodeCache == 0) {
			int phoneCodeInt = (int) readLong(licenceData, 16, 4);
			phoneCodeCache = CodeUtil.scramble(phoneCodeInt , 6) % 999999;
		}
		int phoneCodeInt = phoneCodeCache;
		return phoneCodeInt;
	}
	/**
	 * The phone code shown to users is "2" followed by the derived value.
	 */
	private String getPhoneCode() {
		return "2" + getPhoneCodeValue();
	}

	private String computeCode(String phoneCode, String value) {
		return new CodeGenerator(checksum()).generate(getSecret(), phoneCode
		, value);
	}

	protected abstract String getLogoPath(boolean color);
	protected abstract String getCopyright();
	public abstract String getVersion();

	protected abstract Checksum checksum ();
	protected boolean supportsTrial() {
		return false;
	}


	protected final  void showMessage(String src, Object message) {
		display.showMessage(src, message  ,
			Commands.dismissCommand );
	}
	/**
	 * Returns true only when the user picks the yes command.
	 */
	private boolean confirm(String title, String message) {
		return display.askCommand(title, message,
			new Command[] {  yesCommand ,  noCommand  }
			)	== yesCommand;
	}


	protected String getSecret() {
		return "?";
	}

	public final String getName() {
		return midlet.getAppName();
	}

	/**
	 * "a.b.Foo" gives "Foo"; a name with no package comes back whole.
	 */
	public static String getSimpleName(Class c) {
		String s = c.getName();
		return s.substring(s.lastIndexOf('.') + 1);
	}



	/**
	 * Only String keys are loaded from resources. A failed load returns null and is not cached, so
	 * it is tried again next time.
	 */
	public static Image loadImage(Object src	) {
		Image img = (Image)images.get(src);
		if (img == null && src instanceof String) {
			String name = (String)src;
			try {
				img = Image.createImage(name);
				images.put(name, img);
			} catch (Exception ex) { }
		}
		return img;
	}


	/**
	 * Little-endian, low byte first: 0x0102 with length 2 writes 0x02 then 0x01. Higher bytes that
	 * do not fit are dropped.
	 */
	public static void writeLong(long value, byte[] data, int fromIndex, int length) {
		for (int i = 0; i < length; i++) {
			data[fromIndex++] = (byte)(value & 0xff);
			value >>>= 8;
		}
	}

	/**
	 * Reads little-endian and unsigned: bytes 0x02 and 0xff give 0xff02 (65282).
	 */
	public static long readLong(byte[] data, int fromIndex, int length) {
		long total = 0;
		for (int i = 0; i < length; i++) {
			total += ((long)( data[fromIndex++] & 0xff)) << (i * 8);
		}
		return total;
	}


	/**
	 * Fails if called before startApp has created the queue.
	 */
	private void queueAction(String source, Object message) {
		pendingActions.addElement(new Object[] { source , message});
	}


	/**
	 * Shows the error and then always throws: unchecked throwables as they are, checked ones
	 * wrapped in an Error.
	 */
	public final void logError(String message, Throwable t) {
		display.showError(getName() + " " + message , t);
		rethrowUnchecked(t);
		throw new Error(t.toString());
	}


	/**
	 * Fills the request for the screen named by its title; other titles leave it unchanged. Apart
	 * from the application-name check, titles are compared with ==.
	 */
	public void handleAction(ScreenRequest r) {
		String title = r.title;
		if (title.equals(getName())) {
			r.content = createMainScreen();

			Vector menuCommands = new Vector();
			addMenuCommands(menuCommands);

			r.commands = menuCommands;
			r.heading = getName();
		} else if (title == "About") {
			long time = System.currentTimeMillis();
			// Shifts the four timestamps left. Engineer Mode is offered when the oldest of the
			// last four visits lies under 60000 ms back; for example, visits at 0, 10, 20 and 30
			// seconds qualify.
			for (int i = 0; i < 3; i++) {
				 aboutTimestamps[i]= 	aboutTimestamps[i + 1];
			}
			aboutTimestamps[3] = time;
			// four visits to About within a minute offer Engineer Mode
			if (time - aboutTimestamps[0] < 60000) {
				r.commands = new Object[] {"Engineer Mode",
					backCommand};
			} else {
				r.commands = backCommand;
			}
			r.content = menuScreen.getContent();
		} else if (title == "Licence Menu"	) {
			if (upgradeRequired) {
				r.title = "Update Software";
				r.content = new Object[] {
					ErrorMessages.describe(3264),
					ErrorMessages.describe(593078),
					new StringItem ("", "http://vendor.example/shop.html"),
					ErrorMessages.describe(68801),
			        };
				r.commands = new Object[] {

				 	"About", yesCommand, "Exit"
				};
			} else {
				String labels [] = new String[] {
					"Request Trial Key",  "Request Licence Key", "Set Licence Key"
					};
				r.content = licenceList
					= new List("Licence Menu", List.IMPLICIT, labels,
							null);
				// Once expired, the Back command is dropped, so the user can only choose a licence
				// option, About or Exit.
				if (expired) {
					r.commands = new Object[] { "About", "Exit"};
				} else {
					r.commands = new Object[] { "About", backCommand, "Exit"};
				}
				r.defaultCommand = yesCommand;
				r.defaultTarget = title;
			}
		} else if (title == "Engineer Mode" || title == "Set Licence Key")	{
			boolean setLicence = title != "Engineer Mode";
			String label = setLicence ?
								"Licence Key" : "Code";
			StringItem disp = new StringItem (
				"Phone Code ", getPhoneCode());

				TextField t = new TextFieldItem(
						label , "", 64,
						TextField.SENSITIVE
					);
				// Earlier text is kept only while retryDelay is below 5000, which covers up to two
				// failures in a row (2000, 3000, 4500).
				if (retryDelay < 5000 && keyField != null) {
					t.setString(keyField.getString());
				}
				keyField = t;
				r.content = new Item[] { keyField
					, new StringItem (null, getName())
					, disp
				};
				r.commands = new Object[] { yesCommand, backCommand};
		} else if (title == "Request Licence Key" || title  == "Request Trial Key") {
			boolean trialKey = title == "Request Trial Key";
				loadLicenceInfo();

					String machineId;

					// An anonymous trial is requested at once only when trials are supported,
					// there is no licence type and a device address exists; the email is built
					// from that address.
					if ( trialKey && supportsTrial()
							&& licenceData[35] == 0
							  && (machineId = getDeviceAddress()) != null
							  ) {
						String deviceEmail = machineId + "@anon.registry.example";
							showMessage(title ,
								ErrorMessages.describe(3263));
							if (sendRegistration(true, 0, deviceEmail,
										"Requesting key")) {
								state = 1;
								restartApp();
								return;
							}
						}


				// Trimmed to 19 characters to fit the field's limit.
				if (purchaseReference.length() > 19) {
					purchaseReference = purchaseReference.substring(0, 19);
				}

				referenceField = new TextFieldItem(
							"Purchase Reference" , purchaseReference
							, 19, TextField.SENSITIVE);

				emailField = new TextFieldItem(
							"Email" , email
						, 127, TextField.EMAILADDR);

				Object items[] = new Object[] {
					emailField ,
					(trialKey ? (Object)"" : (Object)referenceField) ,
						ErrorMessages.describe(527548) +
							(trialKey ?
								ErrorMessages.describe(527549) :
								ErrorMessages.describe(527541)),
							ErrorMessages.describe(593086) +
								 "http://" + "registry.example" ,
								ErrorMessages.describe(593078),
							new StringItem ("", "http://vendor.example/shop.html")
			};
				r.content = items;
				r.commands = new Object[] { yesCommand , backCommand




				};
		}
	}


	/**
	 * Strips an "imei" prefix in any case, trims and treats an empty id as none. A non-null id is
	 * cached; a null one is looked up again on the next call.
	 */
	final String getDeviceId() {
		String deviceId = this.deviceId;
		if (deviceId == null) {
			deviceId = midlet.getDeviceID();
			if (deviceId != null) {
				if (deviceId.toLowerCase().startsWith("imei")) {
					deviceId = deviceId.substring("imei".length());
				}
				deviceId = deviceId.trim();
				if (deviceId.length() == 0) deviceId = null;
			}
			this.deviceId = deviceId;
		}
		return deviceId ;
	}

}
