/*
 * Keeps the session and every answer of the SOAP service in static fields for the screens to read.
 * A ws_* method escapes its parameters into an operation element and hands them to call. call
 * counts the request, then posts it on a new thread with retries and parses the answer into a
 * field map and a list of Item rows. Back on the main thread, it stores them by service id and
 * reports the outcome to the screen that setActivity named last. Screens read the stored data
 * through the getters after that report, and the wall paging fields must be set before
 * ws_getItemsOnWall is called.
 */
package sk.obvatra.winnersbizapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import sk.obvatra.winnersbizapp.helpers.ImageHelper;

/**
 * SOAP client of the company's service. Every ws_* call returns at once: the request is sent on
 * its own thread, and the answer is stored here and then reported to the screen set by
 * setActivity, on the main thread, as onWSResponse(ws, state). The screens share no type, so that
 * method is found by name.
 */
public class WSCommunicator {

	/**
	 * Java system property that points the app at another service than Config.WS_ADDRESS.
	 */
	public static final String ADDRESS_SETTING = "winnersbizapp.ws.address";

	/**
	 * Wall filter (1 all, 2 favourites, 3 mine), the page to ask for and its size. A new Time is
	 * set at each wall update, so a screen can tell by reference that the list changed.
	 */
	public static int itemsOnWallType = 1;
	/**
	 * Read only when ws_getItemsOnWall sends; downloadConsultantData resets it to 1.
	 */
	public static int itemsOnWallOnPage = 1;
	public static int itemsOnWallPageSize = 5;
	public static Time itemsOnWallTime;

	/**
	 * Only the latest screen set receives answers; with none set, answers are still stored but
	 * nobody is told.
	 */
	private static Activity activity;
	private static boolean loggedIn = false;
	/**
	 * Filled from the login answer: empty strings until then, and null if that answer lacks the
	 * field.
	 */
	private static String consultantID = "";
	private static String consultantLogin = "";
	private static String consultantLastLogin = "";
	/**
	 * Base64 text set by setConsultantPhoto or by the info answer, decoded only when
	 * getConsultantPhoto is called.
	 */
	private static String consultantPhoto;

	/**
	 * Each of these is null until its first successful answer and is then replaced by the new map
	 * of every later one, never cleared; getters hand out the held object itself.
	 */
	private static Map<String, String> consultantInfo;
	private static Map<String, String> globalPortfolio;
	private static Map<String, String> globalSaveUp;
	private static Map<String, String> consultantPortfolio;
	private static Map<String, String> consultantSaveUp;
	private static Map<String, String> consultantPartnership;
	private static Map<String, String> accesWall;
	/**
	 * Replaced whole by each answer, except itemsOnWall, which later wall pages extend and whose
	 * rows the comment and like answers change in place.
	 */
	private static ArrayList<Map<String, String>> consultantMessages;
	private static ArrayList<Map<String, String>> bonusHistory;
	private static ArrayList<Map<String, String>> itemsOnWall;
	private static ArrayList<Map<String, String>> comments;

	/**
	 * Image bytes keyed by URL, synchronized so threads can read and write it together; entries
	 * are never removed here, and a put for a known URL replaces its bytes.
	 */
	private static final Map<String, byte[]> commentsImageStreams = Collections.synchronizedMap(new HashMap<String, byte[]>());
	/**
	 * Raised in call before the thread starts and lowered on the main thread, so it counts
	 * requests in flight.
	 */
	private static final AtomicInteger actualWSCount = new AtomicInteger();

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static void setLoggedIn(boolean b) {
		loggedIn = b;
	}

	public static void setConsultantID(String id) {
		consultantID = id;
	}

	public static String getConsultantID() {
		return consultantID;
	}

	public static String getConsultantLogin() {
		return consultantLogin;
	}

	public static String getConsultantLastLogin() {
		return consultantLastLogin;
	}

	/**
	 * Calls sent and not yet answered. A screen sees its own call already off the count.
	 */
	public static int getActualWSCount() {
		return actualWSCount.get();
	}

	public static Map<String, String> getConsultantInfo() {
		return consultantInfo;
	}

	public static Map<String, String> getGlobalPortfolio() {
		return globalPortfolio;
	}

	public static Map<String, String> getGlobalSaveUp() {
		return globalSaveUp;
	}

	public static Map<String, String> getConsultantPortfolio() {
		return consultantPortfolio;
	}

	public static Map<String, String> getConsultantSaveUp() {
		return consultantSaveUp;
	}

	public static Map<String, String> getConsultantPartnership() {
		return consultantPartnership;
	}

	public static Map<String, String> getAccesWall() {
		return accesWall;
	}

	public static ArrayList<Map<String, String>> getConsultantMessages() {
		return consultantMessages;
	}

	public static ArrayList<Map<String, String>> getBonusHistory() {
		return bonusHistory;
	}

	public static ArrayList<Map<String, String>> getItemsOnWall() {
		return itemsOnWall;
	}

	/**
	 * Bounds-checked: null when there is no list or the index lies outside it, for example -1.
	 */
	public static Map<String, String> getItemsOnWallItem(int index) {
		if (itemsOnWall == null || index < 0 || index >= itemsOnWall.size())
			return null;
		return itemsOnWall.get(index);
	}

	public static ArrayList<Map<String, String>> getComments() {
		return comments;
	}

	public static void setConsultantPhoto(String base64) {
		consultantPhoto = base64;
	}

	/**
	 * The consultant's photo, or the placeholder asset when there is none or it can't be read.
	 */
	public static Bitmap getConsultantPhoto() {
		Bitmap photo = null;
		// Falls back to the asset when the text is null or empty, when it is not valid base64
		// (decode throws), or when its bytes are no image (decodeByteArray gives null).
		if (consultantPhoto != null && consultantPhoto.length() > 0) {
			try {
				byte[] data = Base64.decode(consultantPhoto, Base64.DEFAULT);
				photo = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (IllegalArgumentException e) {
				Log.i("BizApp", "PHOTO ERROR: " + e.toString());
			}
		}
		if (photo == null)
			photo = ImageHelper.getBitmapFromAsset(activity, "profile_testImage.png");
		return photo;
	}

	public static byte[] getCommentsImageStream(String url) {
		return commentsImageStreams.get(url);
	}

	public static void setCommentsImageStream(String url, byte[] data) {
		commentsImageStreams.put(url, data);
	}

	/**
	 * What the tabs show, asked for once after login.
	 */
	public static void downloadConsultantData() {
		// The ID is read once so every call below asks for the same consultant; the calls run in
		// parallel, and their answers arrive in any order, each reported separately.
		String id = consultantID;
		ws_getPortfolio(id, Config.TYPE_GLOBAL);
		ws_getSaveUp(id, Config.TYPE_GLOBAL);
		ws_getPortfolio(id, Config.TYPE_CONSULTANT);
		ws_getSaveUp(id, Config.TYPE_CONSULTANT);
		ws_getMessages(id, 0, 0);
		ws_getBonusHistory(id);
		ws_getAccessWall(id);
		// Page 1 makes the wall answer replace the held list instead of extending it.
		itemsOnWallOnPage = 1;
		ws_getItemsOnWall(id);
	}

	public static void ws_getLoginConsultant(String login, String password) {
		// On success, store copies the ID, login and last login from the answer's fields.
		call(Config.WS_LOGIN, Config.TYPE_NONE, -1, "getLoginConsultant", param("Login", login) + param("Password", password));
	}

	public static void ws_getConsultantInfo(String id) {
		call(Config.WS_INFO, Config.TYPE_NONE, -1, "getConsultantInfo", param("ConsultantID", id));
	}

	public static void ws_getSaveUp(String id, int type) {
		// type is sent to the service and also kept for store, which files a TYPE_GLOBAL answer
		// under the global map and any other type under the consultant one.
		call(Config.WS_SAVE_UP, type, -1, "getSaveUp", param("ConsultantID", id) + param("Type", type));
	}

	public static void ws_getPortfolio(String id, int type) {
		call(Config.WS_PORTFOLIO, type, -1, "getPortfolio", param("ConsultantID", id) + param("Type", type));
	}

	public static void ws_getMessages(String id, int page, int pageSize) {
		call(Config.WS_MESSAGES, Config.TYPE_NONE, -1, "getMessages", param("ConsultantID", id) + param("Page", page) + param("PageSize", pageSize));
	}

	public static void ws_getPartnership(String id) {
		call(Config.WS_PARTNERSHIP, Config.TYPE_NONE, -1, "getPartnership", param("ConsultantID", id));
	}

	public static void ws_getBonusHistory(String id) {
		call(Config.WS_BONUS_HISTORY, Config.TYPE_NONE, -1, "getBonusHistory", param("ConsultantID", id));
	}

	/**
	 * Asks for page itemsOnWallOnPage of the wall under filter itemsOnWallType. Page 1 replaces the
	 * list held here, a later page is appended to it.
	 */
	public static void ws_getItemsOnWall(String id) {
		// The page is captured as index at send time, so changing itemsOnWallOnPage before the
		// answer arrives doesn't change whether it replaces or appends.
		call(Config.WS_ITEMS_ON_WALL, Config.TYPE_NONE, itemsOnWallOnPage, "getItemsOnWall", param("ConsultantID", id)
				+ param("Type", itemsOnWallType) + param("Page", itemsOnWallOnPage) + param("PageSize", itemsOnWallPageSize));
	}

	public static void ws_sendItemToWall(String id, String comment, String description, String base64) {
		call(Config.WS_ADD_ITEM_ON_WALL, Config.TYPE_NONE, -1, "sendItemToWall", param("ConsultantID", id)
				+ param("Comment", comment) + param("Description", description) + param("Image", base64));
	}

	public static void ws_getComments(String id, String itemID, int index) {
		// The answer's rows become the comment list, and its fields are merged into the wall row
		// at index.
		call(Config.WS_COMMENTS, Config.TYPE_NONE, index, "getComments", param("ConsultantID", id) + param("ItemID", itemID));
	}

	public static void ws_sendComment(String id, String itemID, String text, int index) {
		call(Config.WS_ADD_COMMENT, Config.TYPE_NONE, index, "sendComment", param("ConsultantID", id) + param("ItemID", itemID) + param("Text", text));
	}

	public static void ws_sendLike(String id, String itemID, int index) {
		call(Config.WS_CHANGE_FAVOURITE, Config.TYPE_NONE, index, "sendLike", param("ConsultantID", id) + param("ItemID", itemID));
	}

	public static void ws_getAccessWall(String id) {
		call(Config.WS_ACCESS_WALL, Config.TYPE_NONE, -1, "getAccessWall", param("ConsultantID", id));
	}

	public static void ws_changePhoto(String id, String base64) {
		call(Config.WS_CHANGE_PHOTO, Config.TYPE_NONE, -1, "changePhoto", param("ConsultantID", id) + param("Photo", base64));
	}

	private static String param(String name, Object value) {
		// Escapes the five XML special characters, & first so the entities added after it are not
		// escaped twice: a<b becomes a&lt;b. Numbers go as their decimal text.
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
		// For example param("Page", 2) gives <sch:Page>2</sch:Page>.
		return "<sch:" + name + ">" + text + "</sch:" + name + ">";
	}

	/**
	 * Sends one request off the main thread. index is the wall item that the answer updates, or
	 * for the wall itself the page asked for.
	 */
	private static void call(final int ws, final int type, final int index, final String operation, final String params) {
		// Counted before the thread starts, so the count already includes this call when the
		// method returns.
		actualWSCount.incrementAndGet();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// post blocks this worker thread, never the main one, and yields null when the
				// service can't be reached.
				Document answer = post(Config.XML_START + "<sch:" + operation + ">" + params + "</sch:" + operation + ">" + Config.XML_END);
				// Fresh containers for each call, so no two stored answers share a map or list.
				final Map<String, String> map = new LinkedHashMap<String, String>();
				final ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
				final int state = parse(answer, map, list);
				// Storing and reporting run on the main looper, so the static fields are written
				// on the thread the screens read them on, and the screen's method may touch its
				// views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Lowered before respond, so a screen reading the count in onWSResponse
						// after the last open answer sees 0.
						actualWSCount.decrementAndGet();
						// A failed or error answer leaves the stored data as it was; the screen
						// still hears the state.
						if (state == Config.PARSE_TRUE)
							store(ws, type, index, map, list);
						respond(ws, state);
					}
				});
			}
		}).start();
	}

	/**
	 * Tries up to Config.WS_CALL_ATTEMPS times to reach the service; null when it never answers.
	 */
	private static Document post(String request) {
		// The address is read on each attempt, so a change to the property applies from the next
		// one. An IOException (no connection, or an HTTP error status when the answer is read)
		// tries again; any other failure, such as a body that is not XML, returns null at once.
		for (int attempt = 0; attempt < Config.WS_CALL_ATTEMPS; attempt++) {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty(ADDRESS_SETTING, Config.WS_ADDRESS)).openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				OutputStream out = con.getOutputStream();
				out.write(request.getBytes("UTF-8"));
				out.close();
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(con.getInputStream());
			} catch (IOException e) {
				Log.i("BizApp", "WS ERROR: " + e.toString());
			} catch (Exception e) {
				Log.i("BizApp", "WS PARSE ERROR: " + e.toString());
				return null;
			}
		}
		return null;
	}

	/**
	 * The answer holds Result ("true", "false" or Config.RESPONSE_ERROR), its fields as
	 * &lt;Name&gt;value&lt;/Name&gt; and list rows as Item elements beside it.
	 */
	private static int parse(Document answer, Map<String, String> map, ArrayList<Map<String, String>> list) {
		// Only the exact text true gives PARSE_TRUE; a null document, a missing Result or any
		// other text gives PARSE_FALSE, so " true " with spaces fails too.
		if (answer == null)
			return Config.PARSE_FALSE;
		// The whole document is searched and the first Result in document order wins; the default
		// factory is not namespace-aware, so the name must match as written, prefix included.
		NodeList results = answer.getElementsByTagName("Result");
		if (results.getLength() == 0)
			return Config.PARSE_FALSE;
		String result = results.item(0).getTextContent();
		if (Config.RESPONSE_ERROR.equals(result))
			return Config.PARSE_ERROR;
		if (!"true".equals(result))
			return Config.PARSE_FALSE;

		// The element that holds Result is the answer body. For example
		// <Result>true</Result><Name>A</Name><Item><ID>1</ID></Item> gives the map {Name=A} and
		// the single row {ID=1}; Result is removed because fields picks it up as well.
		Element response = (Element) results.item(0).getParentNode();
		fields(response, map);
		map.remove("Result");
		for (Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals("Item")) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				fields((Element) n, row);
				list.add(row);
			}
		}
		return Config.PARSE_TRUE;
	}

	/**
	 * Only element children with no element inside become entries, keyed by node name, so nested
	 * ones such as Item are skipped; a repeated name keeps its last value, and an empty element
	 * maps to the empty string.
	 */
	private static void fields(Element parent, Map<String, String> map) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getElementsByTagName("*").getLength() == 0)
				map.put(n.getNodeName(), n.getTextContent());
		}
	}

	private static void store(int ws, int type, int index, Map<String, String> map, ArrayList<Map<String, String>> list) {
		// Services missing here, such as sending a wall item or changing the photo, store nothing;
		// their answer only reaches the screen.
		switch (ws) {
		case Config.WS_LOGIN:
			consultantID = map.get(Config.PREF_CONSULTANT_ID);
			consultantLogin = map.get(Config.PREF_CONSULTANT_LOGIN);
			consultantLastLogin = map.get(Config.PREF_CONSULTANT_LAST_LOGIN);
			break;
		case Config.WS_INFO:
			consultantInfo = map;
			// The info answer also replaces the photo that getConsultantPhoto decodes.
			consultantPhoto = map.get(Config.CONSULTANT_PHOTO);
			break;
		case Config.WS_SAVE_UP:
			if (type == Config.TYPE_GLOBAL)
				globalSaveUp = map;
			else
				consultantSaveUp = map;
			break;
		case Config.WS_PORTFOLIO:
			if (type == Config.TYPE_GLOBAL)
				globalPortfolio = map;
			else
				consultantPortfolio = map;
			break;
		case Config.WS_MESSAGES:
			consultantMessages = list;
			break;
		case Config.WS_PARTNERSHIP:
			consultantPartnership = map;
			break;
		case Config.WS_BONUS_HISTORY:
			bonusHistory = list;
			break;
		case Config.WS_ITEMS_ON_WALL:
			// Page 1 with 5 rows replaces the list, and page 2 with 5 more extends it to 10; a
			// later page that arrives with no list yet starts one.
			if (index == 1 || itemsOnWall == null)
				itemsOnWall = list;
			else
				itemsOnWall.addAll(list);
			// Set even when the page brought no rows.
			itemsOnWallTime = new Time();
			itemsOnWallTime.setToNow();
			break;
		case Config.WS_COMMENTS:
			comments = list;
			updateItemOnWall(index, map);
			break;
		case Config.WS_ADD_COMMENT:
		case Config.WS_CHANGE_FAVOURITE:
			updateItemOnWall(index, map);
			break;
		case Config.WS_ACCESS_WALL:
			accesWall = map;
			break;
		}
	}

	/**
	 * Overwrites equal keys in the row in place; an index outside the held list, such as -1,
	 * changes nothing.
	 */
	private static void updateItemOnWall(int index, Map<String, String> map) {
		Map<String, String> item = getItemsOnWallItem(index);
		if (item != null)
			item.putAll(map);
	}

	private static void respond(int ws, int state) {
		// getMethod finds only public methods, inherited ones included, so the screen's
		// onWSResponse must be public and take (int, int); without it the screen only gets a log
		// line. An exception inside it is rethrown on the main thread as a RuntimeException
		// carrying its cause.
		if (activity == null)
			return;
		try {
			activity.getClass().getMethod("onWSResponse", int.class, int.class).invoke(activity, ws, state);
		} catch (NoSuchMethodException e) {
			Log.i("BizApp", "NO WS RESPONSE IN " + activity.getClass().getSimpleName());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		}
	}
}
