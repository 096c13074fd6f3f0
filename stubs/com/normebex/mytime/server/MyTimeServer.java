/*
 * Stand-in for the MyTime server: the REST calls of MyTimeAPISpringRestImpl and the newspaper's
 * custom/acctinfo, payconfig, payment and paymethod calls (MyTimeBGApiImpl), under http://127.0.0.1:<port>/v1.
 * All state is in memory; the content comes from stubs/com/normebex/mytime/server/mytime-data.json (read from the
 * working directory, the project root). An agent's console posts agent messages with
 * POST /v1/agent/conversations/{conversationGuid}/messages.json {"agentGuid": "...", "messageText": "..."}.
 * Payments are recorded only; no money moves.
 * By hand, from the project root: mvn -B -q compile exec:java -Dexec.mainClass=com.normebex.mytime.server.MyTimeServer
 */
package com.normebex.mytime.server;

import com.google.gson.*;
import com.normebex.bg.model.AccountInfo;
import com.normebex.bg.model.Payment;
import com.normebex.mytime.mobile.model.*;
import com.normebex.mytime.sdk.model.NotificationMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MyTimeServer implements HttpHandler {

	private static final DateTimeFormatter ZULU = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
	private static final Set<String> ID_AFTER = Set.of("sessions", "conversations", "notifications", "articles", "messages");
	private static final Map<String, String> MIME = Map.of("menu", Message.MIME_TYPE_MENU, "spinner", Message.MIME_TYPE_SPINNER,
			"alphanum", Message.MIME_TYPE_ALPHANUM, "date", Message.MIME_TYPE_PICKER_DATE, "calendar", Message.MIME_TYPE_CALENDAR,
			"telephone", Message.MIME_TYPE_TELEPHONE, "text", Message.MIME_TYPE_TEXT_PLAIN, "agent", Message.MIME_TYPE_TEXT_PLAIN);
	private static final String[][] STATE_KEYS = { { "fname", "firstName" }, { "lname", "lastName" }, { "accountNumber", "accountNumber" },
			{ "phoneNumber", "phoneNumber" }, { "houseNum", "houseNumber" }, { "email", "email" }, { "lastPmntDate", "lastPaymentDate" },
			{ "lastPmnt", "lastPayment" }, { "pastDueAmt", "pastDueAmount" }, { "expDate", "expirationDate" } };
	private static final String BILLING_WORKFLOW = "Billing Questions";

	private final Gson gson = new Gson();
	private final JsonObject data;
	private final JsonObject selfService;
	private final JsonObject steps;
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final Map<String, Conv> convs = new LinkedHashMap<>();
	private HttpServer http;
	private long seq;
	private String lastDeviceId;

	/** A user: a subscriber (info is the account of the data, updated by payments) or a name-and-email user. */
	private static class User {
		final String guid = UUID.randomUUID().toString();
		final JsonObject info;
		final boolean subscriber;
		final Map<String, String> noteStates = new HashMap<>();

		User(JsonObject info, boolean subscriber) {
			this.info = info;
			this.subscriber = subscriber;
		}
	}

	/** A conversation with its messages, its current self-service step and the calendar days picked so far. */
	private static class Conv {
		final Conversation c = new Conversation();
		final User user;
		final List<Message> msgs = new ArrayList<>();
		final List<String> picks = new ArrayList<>();
		String step;
		boolean hidden;
		long last;

		Conv(User user) {
			this.user = user;
		}
	}

	/** An answer with an HTTP error status; the JDK server adds the standard reason text. */
	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	public MyTimeServer(JsonObject data) {
		this.data = data;
		this.selfService = data.getAsJsonObject("selfService");
		this.steps = selfService.getAsJsonObject("steps");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("MyTime stand-in server on http://127.0.0.1:" + port + "/v1 (Ctrl-C stops it)");
	}

	/** Starts a server with the data file on the loopback address and the given port. */
	public static MyTimeServer start(int port) throws IOException {
		MyTimeServer server = new MyTimeServer(load());
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/", server);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	static JsonObject load() throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream("stubs/com/normebex/mytime/server/mytime-data.json"), UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	/** What an agent's console does: posts an agent message into a conversation (a chat waiting for an agent goes live). */
	public synchronized Message postAgentMessage(String conversationGuid, String agentGuid, String text) {
		Message m = new Message();
		m.setAgentGuid(agentGuid);
		m.setMessageText(text);
		return agentPost(conversationGuid, m);
	}

	/** The push registration id (deviceId) that the last login sent. */
	public synchronized String lastDeviceId() {
		return lastDeviceId;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		byte[] out = null;
		try {
			out = gson.toJson(route(ex)).getBytes(UTF_8);
		} catch (Fail f) {
			code = f.code;
		} catch (JsonParseException | IllegalStateException | NumberFormatException e) {
			code = 400;
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
		}
		if (out == null) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(code, out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	private Object route(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getRawPath().replaceFirst("\\.json$", "").split("/");
		List<String> ids = new ArrayList<>();
		StringBuilder shape = new StringBuilder(ex.getRequestMethod());
		if (parts.length < 3 || !parts[0].isEmpty() || !parts[1].equals("v1")) {
			throw new Fail(404);
		}
		for (int i = 2; i < parts.length; i++) {
			boolean id = i > 2 && ID_AFTER.contains(parts[i - 1]) && !shape.toString().endsWith("*");
			if (id) {
				ids.add(URLDecoder.decode(parts[i], UTF_8));
			}
			shape.append('/').append(id ? "*" : parts[i]);
		}
		Map<String, String> q = new HashMap<>();
		String rawQuery = ex.getRequestURI().getRawQuery();
		for (String kv : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = kv.indexOf('=');
			q.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), UTF_8));
		}
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		switch (shape.toString()) {
		case "POST/login": return login(body);
		case "POST/logout": return logout(body);
		case "POST/custom/acctinfo": return acctInfo(body);
		case "POST/custom/payconfig": return payConfig(body);
		case "POST/custom/payment": return payment(body);
		case "POST/custom/paymethod": return payMethod(body);
		case "POST/agent/conversations/*/messages": return agentPost(ids.get(0), gson.fromJson(body, Message.class));
		default: break;
		}
		if (!shape.toString().contains("/sessions/*/")) {
			throw new Fail(404);
		}
		User u = sessions.get(ids.get(0));
		if (u == null) {
			throw new Fail(401);
		}
		String id = ids.size() > 1 ? ids.get(1) : null;
		switch (shape.toString().replaceFirst("/sessions/\\*", "")) {
		case "GET/badge": return badge(u);
		case "GET/conversations": return page(list(c -> c.user == u && inInbox(c)), num(q.get("firstRecord"), 0), num(q.get("maxReturn"), 100));
		case "POST/conversations": return newLiveChat(u, body);
		case "POST/selfservice": return newSelfService(u, body);
		case "GET/conversations/*": return view(conv(u, id), true);
		case "GET/conversations/*/unread": return view(conv(u, id), false);
		case "POST/conversations/*/messages": return sendMessage(conv(u, id), body);
		case "GET/conversations/*/messages/*": return message(conv(u, id), ids.get(2));
		case "POST/conversations/*/archive": conv(u, id).c.setArchived("true"); return result("true");
		case "POST/conversations/*/hide": conv(u, id).hidden = true; return result("true");
		case "GET/notifications": return notifications(u);
		case "POST/notifications/*/read": markNote(u, id, "read"); return true;
		case "POST/notifications/*/archive": markNote(u, id, "archived"); return result("true");
		case "GET/labels": return as(enabled("labels", null), Label[].class);
		case "GET/articles": return as(enabled("articles", q.get("search")), Article[].class);
		case "GET/articles/*": return as(article(id), Article.class);
		case "GET/documents": return documents(Boolean.parseBoolean(q.get("isLabel")), q.get("labelGuid"));
		default: throw new Fail(404);
		}
	}

	// ---- sessions

	private LoginResponse login(String body) {
		JsonObject login = JsonParser.parseString(body).getAsJsonObject();
		if (!str(data, "csApiKey").equals(str(login, "csApiKey")) || !str(data, "companyGuid").equals(str(login, "companyGuid"))) {
			throw new Fail(401);
		}
		Map<String, String> attrs = new HashMap<>();
		for (JsonElement a : array(login, "userAttrs")) {
			attrs.put(str(a, "name"), str(a, "value") == null ? "" : str(a, "value").trim());
		}
		String email = attrs.getOrDefault("addrEmail", ""), house = attrs.getOrDefault("houseNum", "");
		String access = attrs.getOrDefault("accessNum", "").replaceAll("\\D", "");
		User user = null;
		if (!house.isEmpty() || !access.isEmpty()) {
			for (JsonElement e : array(data, "accounts")) {
				JsonObject a = e.getAsJsonObject();
				if (house.equalsIgnoreCase(str(a, "houseNumber")) && email.equalsIgnoreCase(str(a, "email"))
						&& (access.equals(str(a, "accountNumber")) || access.equals(str(a, "phoneNumber")))) {
					user = users.computeIfAbsent(str(a, "accountNumber"), k -> new User(a, true));
				}
			}
		} else if (email.contains("@")) {
			user = users.computeIfAbsent(email.toLowerCase(Locale.US), k -> new User(new JsonObject(), false));
			String name = attrs.getOrDefault("fullName", attrs.getOrDefault("firstName", "")).trim();
			user.info.addProperty("firstName", name.replaceFirst("\\s.*", ""));
			user.info.addProperty("lastName", name.replaceFirst("^\\S*\\s*", ""));
			user.info.addProperty("email", email);
		}
		if (user == null) {
			throw new Fail(401);
		}
		String sessionGuid = UUID.randomUUID().toString();
		sessions.put(sessionGuid, user);
		lastDeviceId = str(login, "deviceId");
		LoginResponse response = new LoginResponse();
		response.setSessionGuid(sessionGuid);
		response.setUserGuid(user.guid);
		response.setStateData(stateData(user));
		return response;
	}

	private Response logout(String body) {
		if (sessions.remove(str(JsonParser.parseString(body), "sessionGuid")) == null) {
			throw new Fail(401);
		}
		return result("true");
	}

	private static String stateData(User u) {
		JsonObject state = new JsonObject();
		for (String[] k : STATE_KEYS) {
			if (u.info.has(k[1])) {
				state.add(k[0], u.info.get(k[1]));
			}
		}
		return state.toString();
	}

	// ---- conversations

	private Conv open(User u, String subject, String userState) {
		Conv conv = new Conv(u);
		conv.c.setConversationGuid(UUID.randomUUID().toString());
		conv.c.setSubject(subject);
		conv.c.setUserState(userState);
		conv.c.setArchived("false");
		convs.put(conv.c.getConversationGuid(), conv);
		return conv;
	}

	private Conv conv(User u, String guid) {
		Conv conv = convs.get(guid);
		if (conv == null || conv.user != u) {
			throw new Fail(404);
		}
		return conv;
	}

	private Conversation newLiveChat(User u, String body) {
		Conversation req = request(body);
		String subject = req.getSubject() == null || req.getSubject().isBlank() ? str(selfService, "liveChatSubject") : req.getSubject();
		Conv conv = open(u, subject, Conversation.USER_STATE_APP2AGENT);
		add(conv, auto(fill(str(selfService, "liveChatGreeting"), conv, null), Message.MIME_TYPE_TEXT_PLAIN, null), true);
		return view(conv, true);
	}

	private Conversation newSelfService(User u, String body) {
		String subject = request(body).getSubject();
		String start = subject != null && steps.has(subject) ? subject : str(selfService, "start");
		Conv conv = open(u, start, Conversation.USER_STATE_AUTO);
		go(conv, start, null, new ArrayList<>());
		return view(conv, true);
	}

	private Conversation request(String body) {
		Conversation req = body.isBlank() ? null : gson.fromJson(body, Conversation.class);
		return req == null ? new Conversation() : req;
	}

	/** The conversation with all its messages (all = true) or with the messages the user has not seen; these are then seen. */
	private Conversation view(Conv conv, boolean all) {
		List<Message> shown = new ArrayList<>();
		for (Message m : conv.msgs) {
			if (all || "0".equals(m.getUserViewed())) {
				shown.add(m);
			}
		}
		conv.c.setUnread(unread(conv));
		conv.c.setStateData(stateData(conv.user));
		conv.c.setMessages(shown.toArray(new Message[0]));
		Conversation answer = as(conv.c, Conversation.class);
		shown.forEach(m -> m.setUserViewed("1"));
		return answer;
	}

	private static int unread(Conv conv) {
		return (int) conv.msgs.stream().filter(m -> "0".equals(m.getUserViewed())).count();
	}

	/** Conversations newest first, without their messages. */
	private List<Conversation> list(Predicate<Conv> which) {
		List<Conv> all = new ArrayList<>(convs.values());
		all.sort(Comparator.comparingLong((Conv c) -> c.last).reversed());
		List<Conversation> list = new ArrayList<>();
		for (Conv conv : all) {
			if (which.test(conv)) {
				conv.c.setUnread(unread(conv));
				conv.c.setStateData(stateData(conv.user));
				conv.c.setMessages(null);
				list.add(as(conv.c, Conversation.class));
			}
		}
		return list;
	}

	private static boolean inInbox(Conv conv) {
		return !conv.hidden && !"true".equals(conv.c.getArchived());
	}

	private Message message(Conv conv, String messageGuid) {
		for (Message m : conv.msgs) {
			if (m.getMessageGuid().equals(messageGuid)) {
				m.setUserViewed("1");
				return m;
			}
		}
		throw new Fail(404);
	}

	private LiveChatMessage sendMessage(Conv conv, String body) {
		if (Conversation.USER_STATE_TERM.equals(conv.c.getUserState())) {
			throw new Fail(410);
		}
		LiveChatMessage in = gson.fromJson(body, LiveChatMessage.class);
		if (in.getMessagesFromUser() == null || in.getMessagesFromUser().length == 0) {
			throw new Fail(400);
		}
		List<Message> from = new ArrayList<>(), to = new ArrayList<>();
		for (LiveChatMessageFromUser f : in.getMessagesFromUser()) {
			Message m = as(f, Message.class);
			m.setMessageType(Message.MESSAGE_TYPE_MOBILE);
			from.add(add(conv, m, true));
		}
		Message last = from.get(from.size() - 1);
		if (Conversation.USER_STATE_AUTO.equals(conv.c.getUserState())) {
			answer(conv, last, to);
		} else if ("End chat".equals(last.getMessageText())) {
			conv.c.setUserState(Conversation.USER_STATE_TERM);
			to.add(add(conv, auto(str(selfService, "endChat"), Message.MIME_TYPE_TEXT_PLAIN, null), true));
		}
		ConversationData cd = new ConversationData();
		cd.setSubject(conv.step != null ? conv.step : conv.c.getSubject());
		cd.setUserState(conv.c.getUserState());
		cd.setStateData(stateData(conv.user));
		LiveChatMessage out = new LiveChatMessage();
		out.setConversationData(cd);
		out.setMessagesFromUser(as(from, LiveChatMessageFromUser[].class));
		out.setMessagesToUser(as(to, LiveChatMessageToUser[].class));
		return out;
	}

	private Message agentPost(String conversationGuid, Message m) {
		Conv conv = convs.get(conversationGuid);
		if (conv == null) {
			throw new Fail(404);
		}
		if (Conversation.USER_STATE_TERM.equals(conv.c.getUserState())) {
			throw new Fail(410);
		}
		m.setMessageType(Message.MESSAGE_TYPE_AGENT);
		m.setMimeType(m.getMimeType() == null ? Message.MIME_TYPE_TEXT_PLAIN : m.getMimeType());
		m.setAgentGuid(m.getAgentGuid() == null ? "agent" : m.getAgentGuid());
		if (!Conversation.USER_STATE_AUTO.equals(conv.c.getUserState())) {
			conv.c.setUserState(Conversation.USER_STATE_LIVE);
		}
		return add(conv, m, false);
	}

	private static Message auto(String text, String mimeType, String messageData) {
		Message m = new Message();
		m.setMessageType(Message.MESSAGE_TYPE_AUTO);
		m.setMimeType(mimeType);
		m.setMessageText(text);
		m.setMessageData(messageData);
		return m;
	}

	/** Stores a message in the conversation, stamped now; a message the answer itself carries counts as seen by the user. */
	private Message add(Conv conv, Message m, boolean seen) {
		String now = ZULU.format(Instant.now());
		boolean fromUser = Message.MESSAGE_TYPE_MOBILE.equals(m.getMessageType());
		m.setMessageGuid(UUID.randomUUID().toString());
		m.setConversationGuid(conv.c.getConversationGuid());
		m.setCreateTstamp(now);
		m.setUpdateTstamp(now);
		m.setUpdateUser(fromUser ? conv.user.guid : m.getMessageType());
		m.setUserVisible("1");
		m.setAgentVisible("1");
		m.setUserViewed(seen ? "1" : "0");
		m.setAgentViewed(fromUser ? "0" : "1");
		m.setLocale(m.getLocale() == null ? Message.LOCALE_EN_US : m.getLocale());
		m.setEncrypted(m.getEncrypted() == null ? "0" : m.getEncrypted());
		conv.msgs.add(m);
		conv.c.setLastMsgTstamp(now);
		conv.c.setLastMsgText(m.getMessageText());
		conv.last = ++seq;
		return m;
	}

	// ---- the self-service bot: steps of selfService.steps in the data file

	/** Takes the user's answer to the step it names (else to the conversation's current step) and moves on. */
	private void answer(Conv conv, Message msg, List<Message> to) {
		JsonObject md = msg.getMessageData() == null ? new JsonObject() : JsonParser.parseString(msg.getMessageData()).getAsJsonObject();
		String id = str(md, "id");
		String input = md.has("input") ? str(md, "input") : msg.getMessageText();
		String stepId = id != null && steps.has(id) ? id : conv.step;
		JsonObject step = stepId == null ? null : steps.getAsJsonObject(stepId);
		String type = step == null ? "" : str(step, "type");
		switch (type) {
		case "menu":
		case "spinner":
			for (JsonElement choice : array(step, type.equals("menu") ? "button" : "spinnerList")) {
				if (input != null && (input.equals(str(choice, "value")) || input.equals(str(choice, "name")))) {
					go(conv, str(choice, "next"), input, to);
					return;
				}
			}
			again(conv, stepId, "Please choose one of the options.", to);
			return;
		case "alphanum":
			int min = step.has("lengthMin") ? step.get("lengthMin").getAsInt() : 0, max = step.has("lengthMax") ? step.get("lengthMax").getAsInt() : 0;
			boolean valid = input != null && !input.isBlank() && (min == 0 || input.length() >= min) && (max == 0 || input.length() <= max)
					&& !(step.has("numericOnly") && step.get("numericOnly").getAsBoolean() && !input.matches("\\d+"));
			if (valid) {
				go(conv, str(step, "next"), input, to);
			} else {
				again(conv, stepId, "Sorry, that entry is not valid.", to);
			}
			return;
		case "date":
			LocalDate date = date(input, "yyyy-M-d");
			if (date != null && !date.isBefore(day(step, "minDays")) && !date.isAfter(day(step, "maxDays"))) {
				go(conv, str(step, "next"), date.toString(), to);
			} else {
				again(conv, stepId, "Please choose a day in the range offered.", to);
			}
			return;
		case "calendar":
			calendar(conv, stepId, step, input, to);
			return;
		default:
			go(conv, str(selfService, "start"), input, to);
		}
	}

	/** Calendar: days toggle in and out of the selection (two at most: first and last day), "submit" confirms, "cancel" leaves. */
	private void calendar(Conv conv, String stepId, JsonObject step, String input, List<Message> to) {
		if ("cancel".equals(input)) {
			go(conv, step.has("cancel") ? str(step, "cancel") : str(selfService, "start"), input, to);
		} else if ("submit".equals(input)) {
			if (conv.picks.isEmpty()) {
				again(conv, stepId, "Please pick your days first.", to);
			} else {
				go(conv, str(step, "next"), String.join(" to ", conv.picks), to);
			}
		} else {
			LocalDate date = date(input, "yyyy-MM-dd");
			if (date == null || date.isBefore(day(step, "minDays")) || date.isAfter(day(step, "maxDays"))) {
				again(conv, stepId, "That day cannot be chosen.", to);
				return;
			}
			if (!conv.picks.remove(date.toString())) {
				if (conv.picks.size() == 2) {
					conv.picks.clear();
				}
				conv.picks.add(date.toString());
				Collections.sort(conv.picks);
			}
			again(conv, stepId, null, to);
		}
	}

	/** Sends the step and those that follow it without input (text, telephone); ends at an input step, an agent hand-over or the end. */
	private void go(Conv conv, String stepId, String input, List<Message> to) {
		while (stepId != null) {
			JsonObject step = steps.getAsJsonObject(stepId);
			String type = str(step, "type");
			conv.picks.clear();
			to.add(emit(conv, stepId, step, fill(str(step, "text"), conv, input)));
			if (type.equals("agent")) {
				conv.step = null;
				conv.c.setUserState(Conversation.USER_STATE_APP2AGENT);
				return;
			}
			if (!type.equals("text") && !type.equals("telephone")) {
				conv.step = stepId;
				return;
			}
			stepId = str(step, "next");
		}
		conv.step = null;
		conv.c.setUserState(Conversation.USER_STATE_TERM);
	}

	private void again(Conv conv, String stepId, String note, List<Message> to) {
		JsonObject step = steps.getAsJsonObject(stepId);
		to.add(emit(conv, stepId, step, (note == null ? "" : note + " ") + fill(str(step, "text"), conv, null)));
	}

	private Message emit(Conv conv, String stepId, JsonObject step, String text) {
		String type = str(step, "type");
		JsonObject md = step.deepCopy();
		for (String k : new String[] { "type", "text", "next", "cancel", "minDays", "maxDays", "defaultDays" }) {
			md.remove(k);
		}
		md.addProperty("id", stepId);
		md.addProperty("action", "request");
		if (type.equals("date")) {
			md.addProperty("defaultDate", day(step, "defaultDays").toString());
			md.addProperty("dateMin", day(step, "minDays").toString());
			md.addProperty("dateMax", day(step, "maxDays").toString());
		} else if (type.equals("calendar")) {
			JsonArray range = new JsonArray();
			range.add(day(step, "minDays").toString());
			range.add(day(step, "maxDays").toString());
			md.add("rangeDate", range);
			md.add("validDate", new JsonArray());
			md.add("selectedDate", gson.toJsonTree(conv.picks));
			JsonArray buttons = array(md, "button");
			if (buttons.size() == 2) {
				buttons.get(1).getAsJsonObject().addProperty("selected", conv.picks.size() == 2);
			}
		}
		return add(conv, auto(text, MIME.get(type), gson.toJson(gson.fromJson(md, MessageData.class))), true);
	}

	private static String fill(String text, Conv conv, String input) {
		String name = conv.user.info.has("firstName") ? conv.user.info.get("firstName").getAsString() : "";
		return text.replace("{input}", input == null ? "" : input).replace("{fname}", name).replace(" ,", ",");
	}

	private static LocalDate day(JsonObject step, String key) {
		return LocalDate.now().plusDays(step.has(key) ? step.get(key).getAsLong() : 0);
	}

	private static LocalDate date(String text, String pattern) {
		try {
			return LocalDate.parse(text, DateTimeFormatter.ofPattern(pattern));
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---- badge and notifications

	private BadgeData badge(User u) {
		int messages = 0, alerts = 0;
		for (Conv conv : convs.values()) {
			if (conv.user == u && inInbox(conv)) {
				messages += unread(conv);
			}
		}
		for (NotificationMessage n : notifications(u)) {
			alerts += "unread".equals(n.getNotificationState()) ? 1 : 0;
		}
		JsonObject badge = new JsonObject();
		badge.addProperty("message", messages);
		badge.addProperty("alert", alerts);
		return as(badge, BadgeData.class);
	}

	/** The user's own notifications (by account number or email) and the "Blast" ones for everyone, with the user's state of each. */
	private NotificationMessage[] notifications(User u) {
		List<NotificationMessage> list = new ArrayList<>();
		JsonArray all = array(data, "notifications");
		for (int i = 0; i < all.size(); i++) {
			JsonObject n = all.get(i).getAsJsonObject().deepCopy();
			String account = str(n, "accountNumber"), email = str(n, "email");
			if ("Blast".equalsIgnoreCase(str(n, "notificationScope")) || u.subscriber && account != null && account.equals(str(u.info, "accountNumber"))
					|| email != null && email.equalsIgnoreCase(str(u.info, "email"))) {
				n.addProperty("type", "notification");
				n.addProperty("notificationId", i + 1);
				n.addProperty("notificationState", u.noteStates.getOrDefault(str(n, "notificationGuid"), "unread"));
				list.add(as(n, NotificationMessage.class));
			}
		}
		return list.toArray(new NotificationMessage[0]);
	}

	private void markNote(User u, String guid, String state) {
		for (NotificationMessage n : notifications(u)) {
			if (n.getNotificationGuid().equals(guid)) {
				if (!"archived".equals(n.getNotificationState())) {
					u.noteStates.put(guid, state);
				}
				return;
			}
		}
		throw new Fail(404);
	}

	// ---- knowledge base

	/** The enabled labels or articles; articles filtered to those holding every word of the search in title, summary or details. */
	private JsonArray enabled(String kind, String search) {
		JsonArray list = new JsonArray();
		for (JsonElement e : array(data, kind)) {
			JsonObject o = e.getAsJsonObject();
			String text = (str(o, "title") + " " + str(o, "summary") + " " + str(o, "details")).toLowerCase(Locale.US);
			boolean found = true;
			for (String word : search == null ? new String[0] : search.toLowerCase(Locale.US).split("\\W+")) {
				found &= text.contains(word);
			}
			if (found && (!o.has("enabled") || o.get("enabled").getAsBoolean())) {
				list.add(o);
			}
		}
		return list;
	}

	private JsonObject article(String guid) {
		for (JsonElement e : enabled("articles", null)) {
			if (guid.equals(str(e, "articleGuid"))) {
				return e.getAsJsonObject();
			}
		}
		throw new Fail(404);
	}

	private FAQDocument[] documents(boolean isLabel, String labelGuid) {
		JsonArray docs = new JsonArray();
		for (JsonElement e : enabled(isLabel ? "labels" : "articles", null)) {
			JsonObject o = e.getAsJsonObject(), doc = new JsonObject();
			if (!isLabel && labelGuid != null && !array(o, "labels").contains(new JsonPrimitive(labelGuid))) {
				continue;
			}
			for (String k : new String[] { "title", "summary", "details", "articleGuid", "userRating" }) {
				doc.add(k, o.get(k));
			}
			if (isLabel) {
				doc.add("title", o.get("labelText"));
				doc.add("articleGuid", o.get("labelGuid"));
			}
			doc.addProperty("isLabel", isLabel);
			doc.addProperty("isEnabled", true);
			docs.add(doc);
		}
		return as(docs, FAQDocument[].class);
	}

	// ---- the newspaper's account and payment calls

	private JsonObject account(Payment request) {
		User u = sessions.get(request.getSessionGuid());
		if (u == null) {
			throw new Fail(401);
		}
		if (!u.subscriber) {
			throw new Fail(404);
		}
		return u.info;
	}

	private AccountInfo acctInfo(String body) {
		JsonObject info = account(gson.fromJson(body, Payment.class)).deepCopy();
		info.addProperty("status", "Success");
		return as(info, AccountInfo.class);
	}

	private AccountInfo payConfig(String body) {
		JsonObject a = account(gson.fromJson(body, Payment.class));
		if (a.has("payError")) {
			return status("Error", a.getAsJsonObject("payError"));
		}
		if ("N".equalsIgnoreCase(str(a, "enablePayments"))) {
			return status("Error", error("Phone", "Payments in the app are not available for your account. Please call us.", str(a, "paymentTransferPhoneNumber")));
		}
		return status("Success", data.getAsJsonObject("payconfig"));
	}

	/** Billing: checks card and offer, then records the payment on the account (no money moves). */
	private AccountInfo payment(String body) {
		Payment p = gson.fromJson(body, Payment.class);
		JsonObject a = account(p);
		if (a.has("payError") || "N".equalsIgnoreCase(str(a, "enablePayments")) || !cardOk(p)) {
			return status("Declined", error("Phone", "We could not take this payment. Please call customer service.", str(a, "paymentTransferPhoneNumber")));
		}
		JsonObject offer = null;
		for (JsonElement s : array(data.getAsJsonObject("payconfig"), "availableSubscriptions")) {
			if (str(s, "length").equals(p.getLength()) && str(s, "term").equalsIgnoreCase(p.getTerm()) && p.getCost() != null
					&& money(str(s, "cost")) == money(p.getCost())) {
				offer = s.getAsJsonObject();
			}
		}
		double tip = p.getTip() == null || p.getTip().isBlank() ? 0 : money(p.getTip());
		if (offer == null || tip < 0) {
			return status("Error", error("Chat", "Your payment does not match an offer of your account. Chat with us?", BILLING_WORKFLOW));
		}
		LocalDate expires = LocalDate.parse(str(a, "expirationDate"), DateTimeFormatter.BASIC_ISO_DATE);
		expires = (expires.isBefore(LocalDate.now()) ? LocalDate.now() : expires).plusWeeks(Long.parseLong(p.getLength()));
		a.addProperty("lastPayment", String.format(Locale.US, "%.2f", money(p.getCost()) + tip));
		a.addProperty("lastPaymentDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
		a.addProperty("pastDueAmount", "0.00");
		a.addProperty("expirationDate", expires.format(DateTimeFormatter.BASIC_ISO_DATE));
		if ("Y".equalsIgnoreCase(p.getAutoRenewSubscription())) {
			a.addProperty("paymentMethod", "CREDIT");
		}
		return status("Success", new JsonObject());
	}

	private AccountInfo payMethod(String body) {
		Payment p = gson.fromJson(body, Payment.class);
		JsonObject a = account(p);
		if (!cardOk(p)) {
			return status("Declined", new JsonObject());
		}
		a.addProperty("paymentMethod", "CREDIT");
		return status("Success", new JsonObject());
	}

	/** A card passes when it has 15 or 16 digits and is not listed as declined. */
	private boolean cardOk(Payment p) {
		String n = p.getCardNumber() == null ? "" : p.getCardNumber().replaceAll("[ -]", "");
		return n.matches("\\d{15,16}") && !array(data, "declinedCards").contains(new JsonPrimitive(n));
	}

	private static double money(String amount) {
		return Double.parseDouble(amount.replace("$", "").replace(",", "").trim());
	}

	private AccountInfo status(String status, JsonObject fields) {
		JsonObject answer = fields.deepCopy();
		answer.addProperty("status", status);
		return as(answer, AccountInfo.class);
	}

	private static JsonObject error(String action, String message, String target) {
		JsonObject e = new JsonObject();
		e.addProperty("errorAction", action);
		e.addProperty("errorMessage", message);
		e.addProperty("errorTarget", target);
		return e;
	}

	// ---- JSON helpers: the answers go through the app's model classes

	private <T> T as(Object value, Class<T> type) {
		return gson.fromJson(value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value), type);
	}

	private static Response result(String result) {
		Response r = new Response();
		r.setResult(result);
		return r;
	}

	private static String str(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}

	private static JsonArray array(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || !v.isJsonArray() ? new JsonArray() : v.getAsJsonArray();
	}

	private static Conversation[] page(List<Conversation> list, int first, int max) {
		return list.subList(Math.min(first, list.size()), Math.min(first + max, list.size())).toArray(new Conversation[0]);
	}

	private static int num(String value, int otherwise) {
		return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
	}
}
