/*
 * Stub service: a small working stand-in for the company's SOAP service (poradcovia.php at
 * Config.WS_ADDRESS), which can't be had here. Written from WSCommunicator's requests.
 *
 *   java stubs/PoradcoviaService.java PORT [DATA_FILE]
 *
 * The JDK runs this file directly. It listens on 127.0.0.1:PORT, answers the app's 14 operations
 * from the data file (default stubs/poradcovia-data.xml) and the request, and keeps what the app
 * changes (wall posts, comments, likes, photos) while it runs. Wall images and photos are served
 * over HTTP GET from URLs built on its own address. A request with an unknown consultant ID is
 * answered with Result "Error", as the service answers an ended session.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class PoradcoviaService {

	static Document data;
	static String base;

	public static void main(String[] args) throws Exception {
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(args.length > 1 ? args[1] : "stubs/poradcovia-data.xml"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", PoradcoviaService::handle);
		server.start();
		System.out.println("PoradcoviaService listening on " + base);
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		try {
			if (exchange.getRequestMethod().equals("GET")) {
				body = image(exchange.getRequestURI().getPath().split("/"));
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
				Element operation = firstElement(firstElement(envelope, "Body"), null);
				Map<String, String> params = new HashMap<>();
				for (Element p : elements(operation, null))
					params.put(p.getLocalName(), p.getTextContent());
				body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soapenv:Body><" + operation.getLocalName() + "Response>" + answer(operation.getLocalName(), params)
						+ "</" + operation.getLocalName() + "Response></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			}
		} catch (Exception e) {
			status = (e instanceof IllegalArgumentException) ? 404 : 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** /photo/CONSULTANT/VERSION or /image/ITEM */
	static byte[] image(String[] path) {
		String b64 = null;
		if (path.length == 4 && path[1].equals("photo") && consultant(path[2]) != null)
			b64 = text(firstElement(consultant(path[2]), "Info"), "Photo");
		else if (path.length == 3 && path[1].equals("image") && item(path[2]) != null)
			b64 = text(item(path[2]), "Image");
		if (b64 == null || b64.isEmpty())
			throw new IllegalArgumentException("no image");
		return Base64.getMimeDecoder().decode(b64);
	}

	static String answer(String operation, Map<String, String> p) {
		StringBuilder a = new StringBuilder();
		if (operation.equals("getLoginConsultant")) {
			for (Element c : elements(data.getDocumentElement(), "Consultant")) {
				if (text(c, "ConsultantLogin").equals(p.get("Login")) && text(c, "Password").equals(p.get("Password"))) {
					field(a, "Result", "true");
					for (String name : new String[] { "ConsultantID", "ConsultantLogin", "ConsultantLastLogin" })
						field(a, name, text(c, name));
					return a.toString();
				}
			}
			return "<Result>false</Result>";
		}
		Element me = consultant(p.get("ConsultantID"));
		if (me == null)
			return "<Result>Error</Result>";
		Element global = firstElement(data.getDocumentElement(), "Global");
		Element item = item(p.get("ItemID"));
		field(a, "Result", "true");
		switch (operation) {
		case "getConsultantInfo":
			fields(a, firstElement(me, "Info"));
			break;
		case "getPortfolio":
		case "getSaveUp":
			fields(a, firstElement("1".equals(p.get("Type")) ? global : me, operation.substring(3)));
			break;
		case "getPartnership":
		case "getAccessWall":
			fields(a, firstElement(me, operation.substring(3)));
			break;
		case "getMessages":
		case "getBonusHistory":
			List<Element> rows = elements(firstElement(me, operation.substring(3)), "Item");
			for (Element row : page(rows, p.get("Page"), p.get("PageSize")))
				fields(a.append("<Item>"), row).append("</Item>");
			break;
		case "getItemsOnWall":
			List<Element> shown = new ArrayList<>();
			for (Element i : elements(firstElement(data.getDocumentElement(), "Wall"), "Item")) {
				boolean mine = text(i, "ConsultantID").equals(id(me));
				if ("2".equals(p.get("Type")) ? liked(i, me) : !"3".equals(p.get("Type")) || mine)
					shown.add(i);
			}
			for (Element i : page(shown, p.get("Page"), p.get("PageSize")))
				wallItem(a.append("<Item>"), i, me).append("</Item>");
			break;
		case "sendItemToWall":
			Element wall = firstElement(data.getDocumentElement(), "Wall");
			int next = 1;
			for (Element i : elements(wall, "Item"))
				next = Math.max(next, Integer.parseInt(text(i, "ItemID")) + 1);
			Element added = child(null, "Item", null);
			for (String[] f : new String[][] { { "ItemID", String.valueOf(next) }, { "ConsultantID", id(me) }, { "Subject", p.get("Comment") },
					{ "Text", p.get("Description") }, { "Added", now() }, { "Image", p.get("Image") } })
				child(added, f[0], f[1]);
			wall.insertBefore(added, firstElement(wall, "Item"));
			field(a, "ItemID", String.valueOf(next));
			break;
		case "getComments":
		case "sendComment":
		case "sendLike":
			if (item == null)
				return "<Result>false</Result>";
			if (operation.equals("sendComment")) {
				Element comment = child(item, "Comment", null);
				child(comment, "ConsultantID", id(me));
				child(comment, "Added", now());
				child(comment, "Text", p.get("Text"));
			} else if (operation.equals("sendLike")) {
				Element like = null;
				for (Element l : elements(item, "Like"))
					like = l.getTextContent().equals(id(me)) ? l : like;
				if (like != null)
					item.removeChild(like);
				else
					child(item, "Like", id(me));
			}
			counts(a, item, me);
			if (operation.equals("getComments")) {
				for (Element c : elements(item, "Comment")) {
					author(a.append("<Item>"), consultant(text(c, "ConsultantID")));
					field(a, "Added", text(c, "Added"));
					field(a, "Text", text(c, "Text")).append("</Item>");
				}
			}
			break;
		case "changePhoto":
			firstElement(firstElement(me, "Info"), "Photo").setTextContent(p.get("Photo"));
			break;
		default:
			return "<Result>false</Result>";
		}
		return a.toString();
	}

	static StringBuilder wallItem(StringBuilder a, Element i, Element me) {
		field(a, "ItemID", text(i, "ItemID"));
		author(a, consultant(text(i, "ConsultantID")));
		for (String name : new String[] { "Subject", "Text", "Added" })
			field(a, name, text(i, name));
		field(a, "Image", text(i, "Image").isEmpty() ? "" : base + "/image/" + text(i, "ItemID"));
		return counts(a, i, me);
	}

	static StringBuilder author(StringBuilder a, Element c) {
		Element info = firstElement(c, "Info");
		field(a, "ConsultantName", text(info, "Name"));
		field(a, "ConsultantSurname", text(info, "Surname"));
		field(a, "ConsultantNumber", text(info, "IdentificationNumber"));
		// the photo's version is in its URL, so a new photo is not taken from a cache
		return field(a, "Photo", base + "/photo/" + id(c) + "/" + Integer.toHexString(text(info, "Photo").hashCode()));
	}

	static StringBuilder counts(StringBuilder a, Element item, Element me) {
		boolean commented = false;
		for (Element c : elements(item, "Comment"))
			commented |= text(c, "ConsultantID").equals(id(me));
		field(a, "Favourite", String.valueOf(liked(item, me)));
		field(a, "Favourites", String.valueOf(elements(item, "Like").size()));
		field(a, "Commented", String.valueOf(commented));
		return field(a, "Comments", String.valueOf(elements(item, "Comment").size()));
	}

	static boolean liked(Element item, Element me) {
		for (Element l : elements(item, "Like"))
			if (l.getTextContent().equals(id(me)))
				return true;
		return false;
	}

	/** Page is 1-based; a page size of 0 or less gives all rows. */
	static List<Element> page(List<Element> rows, String page, String pageSize) {
		int size = (pageSize == null) ? 0 : Integer.parseInt(pageSize);
		if (size <= 0)
			return rows;
		int from = Math.min(rows.size(), (Math.max(1, Integer.parseInt(page)) - 1) * size);
		return rows.subList(from, Math.min(rows.size(), from + size));
	}

	static Element consultant(String id) {
		for (Element c : elements(data.getDocumentElement(), "Consultant"))
			if (id(c).equals(id))
				return c;
		return null;
	}

	static Element item(String itemID) {
		for (Element i : elements(firstElement(data.getDocumentElement(), "Wall"), "Item"))
			if (text(i, "ItemID").equals(itemID))
				return i;
		return null;
	}

	static String id(Element consultant) {
		return text(consultant, "ConsultantID");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Appends each leaf child of e as a field. */
	static StringBuilder fields(StringBuilder a, Element e) {
		for (Element f : elements(e, null))
			if (elements(f, null).isEmpty())
				field(a, f.getTagName(), f.getTextContent());
		return a;
	}

	static StringBuilder field(StringBuilder a, String name, String value) {
		return a.append('<').append(name).append('>')
				.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}

	/** A new element in the data, added to parent when there is one. */
	static Element child(Element parent, String name, String value) {
		Element e = data.createElement(name);
		if (value != null)
			e.setTextContent(value);
		if (parent != null)
			parent.appendChild(e);
		return e;
	}

	static String text(Element parent, String name) {
		Element e = firstElement(parent, name);
		return (e == null) ? "" : e.getTextContent();
	}

	static Element firstElement(Element parent, String name) {
		List<Element> found = elements(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Child elements of parent, all or by (local) name. */
	static List<Element> elements(Element parent, String name) {
		List<Element> found = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				String local = (n.getLocalName() != null) ? n.getLocalName() : n.getNodeName();
				if (name == null || local.equals(name))
					found.add((Element) n);
			}
		}
		return found;
	}
}
