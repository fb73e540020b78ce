/*
 * Stand-in for the game's own server (see README.md): its users and login sessions, kept in
 * memory and shared by the web services and the tables.
 */
package gameserver;

import java.util.HashMap;
import java.util.Map;

public class Accounts {

	/** What a new user starts with: enough for the regular and the private table. */
	static final long START_RED = 5000, START_GREEN = 1000;

	static class User {
		int id;
		String name, password, email;
		long red = START_RED, green = START_GREEN;
	}

	static class Session {
		int id;
		User user;
		String exchange;
		boolean open = true;
	}

	private final Map<Integer, User> users = new HashMap<>();
	private final Map<Integer, Session> sessions = new HashMap<>();
	private int nextUserId = 101, nextSessionId = 5001;

	/** The new user's id, or -1 when the name is taken. */
	public synchronized int register(String name, String password, String email) {
		if (byName(name) != null) {
			return -1;
		}
		User user = new User();
		user.id = nextUserId++;
		user.name = name;
		user.password = password;
		user.email = email;
		users.put(user.id, user);
		return user.id;
	}

	/** The user with this email, registered on first sight. */
	public synchronized User registerOnce(String email, String name) {
		for (User user : users.values()) {
			if (email.equals(user.email)) {
				return user;
			}
		}
		return users.get(register(name, null, email));
	}

	/** game_login: "status,session or table,user id,user name,balance". */
	public synchronized String login(String name, String password) {
		User user = byName(name);
		if (user == null || user.password == null || !user.password.equals(password)) {
			return "1,0,0," + name + ",0";
		}
		for (Session session : sessions.values()) {
			if (session.user == user && session.open && session.exchange != null) {
				return "3," + session.exchange + "," + user.id + "," + user.name + "," + user.red;
			}
		}
		Session session = new Session();
		session.id = nextSessionId++;
		session.user = user;
		sessions.put(session.id, session);
		return "0," + session.id + "," + user.id + "," + user.name + "," + user.red;
	}

	public synchronized User user(int id) {
		return users.get(id);
	}

	public synchronized Session session(int id) {
		return sessions.get(id);
	}

	/** A leave closes the sessions of that user that sit at that table. */
	public synchronized void leave(int userId, String exchange) {
		for (Session session : sessions.values()) {
			if (session.user.id == userId && exchange.equals(session.exchange)) {
				session.open = false;
			}
		}
	}

	private User byName(String name) {
		for (User user : users.values()) {
			if (user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}
}
