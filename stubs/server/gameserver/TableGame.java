/*
 * Stand-in for the game's own server (see README.md): one table, a client of the broker on
 * its own fanout exchange. It seats players, deals rounds, passes the turn and ranks a show with
 * the app's own Table.findWinner.
 */
package gameserver;

import com.evvelor.adapters.Actions;
import com.evvelor.adapters.Card;
import com.evvelor.adapters.Table;
import com.evvelor.adapters.User;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TableGame {

	static final int SEATS = 5;
	/** From the second player's join, and from the end of a round, to the next deal. */
	static final long START_DELAY_MS = 2000, NEXT_ROUND_DELAY_MS = 4000;

	static class Player {
		int id, icon;
		String name, fb;
		int[] cards;
	}

	final String name;
	private final int boot;
	private final Accounts accounts;
	private final Set<Integer> assigned = new HashSet<>();
	private final List<Player> seated = new ArrayList<>();
	private final List<Player> active = new ArrayList<>();
	/** The shuffle; the property stand-in.seed makes each table's deals repeatable. */
	private final Random random;
	private final ScheduledExecutorService loop = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "table");
		thread.setDaemon(true);
		return thread;
	});
	private Channel channel;
	private boolean running, starting;
	private int holder, pot;

	TableGame(String name, int boot, Accounts accounts) {
		this.name = name;
		this.boot = boot;
		this.accounts = accounts;
		Long seed = Long.getLong("stand-in.seed");
		random = seed == null ? new Random() : new Random(seed + name.hashCode());
	}

	void start(Connection connection) throws IOException {
		channel = connection.createChannel();
		channel.exchangeDeclare(name, "fanout");
		String queue = channel.queueDeclare().getQueue();
		channel.queueBind(queue, name, "");
		channel.basicConsume(queue, true, new DefaultConsumer(channel) {
			@Override
			public void handleDelivery(String tag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
				String message = new String(body);
				loop.execute(() -> handle(message));
			}
		});
	}

	/** A seat for this user, unless the table is full. */
	synchronized boolean reserve(int userId) {
		return assigned.contains(userId) || assigned.size() < SEATS && assigned.add(userId);
	}

	private synchronized void free(int userId) {
		assigned.remove(userId);
	}

	private void handle(String message) {
		String[] f = message.split("\\s*,\\s*");
		try {
			switch (Integer.parseInt(f[0])) {
			case Actions.JOIN_REQUEST:
				join(f);
				break;
			case Actions.USER_ACTION_TAKEN:
				move(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
				break;
			case Actions.USER_CARD_SEEN:
				tell(Integer.parseInt(f[1]), Actions.USER_CARD_SEEN);
				break;
			default:
				break;
			}
		} catch (RuntimeException | IOException e) {
			System.err.println("table " + name + " could not handle '" + message + "': " + e);
		}
	}

	/** 1001,uid,name,icon,password,red,red,fb id */
	private void join(String[] f) throws IOException {
		int id = Integer.parseInt(f[1]);
		if (find(seated, id) == null) {
			Player player = new Player();
			player.id = id;
			player.name = f[2];
			player.icon = Integer.parseInt(f[3]);
			player.fb = f.length > 7 ? f[7] : "0";
			seated.add(player);
			reserve(id);
		}
		Player player = find(seated, id);
		send(Actions.GREETING_FROM_TABLE + ",0," + player.name + " Welcome to the table," + id + "," + player.icon + "," + seated.size() + "," + player.fb);
		schedule(START_DELAY_MS);
	}

	private void schedule(long delay) {
		if (!running && !starting && seated.size() >= 2) {
			starting = true;
			loop.schedule(this::deal, delay, TimeUnit.MILLISECONDS);
		}
	}

	private void deal() {
		starting = false;
		if (running || seated.size() < 2) {
			return;
		}
		running = true;
		active.clear();
		active.addAll(seated);
		List<Integer> deck = new ArrayList<>();
		for (int order = 0; order < 52; order++) {
			deck.add(order);
		}
		Collections.shuffle(deck, random);
		StringBuilder ids = new StringBuilder(), names = new StringBuilder(), icons = new StringBuilder(), fbs = new StringBuilder();
		for (int i = 0; i < active.size(); i++) {
			Player player = active.get(i);
			player.cards = new int[] { deck.get(3 * i), deck.get(3 * i + 1), deck.get(3 * i + 2) };
			ids.append(',').append(player.id);
			names.append(',').append(player.name);
			icons.append(',').append(player.icon);
			fbs.append(',').append(player.fb);
		}
		pot = boot * active.size();
		holder = 0;
		try {
			send(Actions.GREETING_FROM_TABLE + ",-1,Game is starting");
			send(Actions.TABLE_TO_USER_GAME_SETUP + "," + active.size() + ids + names + icons + fbs);
			for (Player player : active) {
				send(Actions.TABLE_TO_USER_CARD + "," + player.id + "," + cards(player) + "," + boot);
			}
			turn();
		} catch (IOException e) {
			System.err.println("table " + name + " could not deal: " + e);
		}
	}

	/** 1004,uid,move,amount: 1 pack, 2 chaal, 3 blind, 5 show, 6 leave. */
	private void move(int id, int move, int amount) throws IOException {
		Player player = find(active, id);
		boolean holds = running && player != null && active.indexOf(player) == holder;
		if ((move == Actions.CHAAL || move == Actions.BLIND) && holds) {
			pot += amount;
			holder = (holder + 1) % active.size();
			turn();
		} else if (move == Actions.SHOW && holds && active.size() == 2) {
			pot += amount;
			show();
		} else if (move == Actions.PACKED && running && player != null) {
			drop(player, Actions.PACKED);
		} else if (move == Actions.LEAVE_GAME) {
			accounts.leave(id, name);
			if (find(seated, id) == null) {
				return;
			}
			seated.remove(find(seated, id));
			free(id);
			if (running && player != null) {
				drop(player, Actions.LEAVE_GAME);
			} else {
				tell(id, Actions.LEAVE_GAME);
			}
		}
	}

	private void drop(Player player, int action) throws IOException {
		int index = active.indexOf(player);
		active.remove(index);
		tell(player.id, action);
		if (active.size() == 1) {
			finish(active.get(0), null, -1);
			return;
		}
		if (index < holder) {
			holder--;
		}
		if (holder >= active.size()) {
			holder = 0;
		}
		turn();
	}

	private void show() throws IOException {
		Table table = new Table(name, 0, boot, 0);
		List<User> users = new ArrayList<>();
		for (Player player : active) {
			User user = new User(player.id, player.name, 0, 0, player.fb);
			user.setCard(new Card[] { new Card(player.cards[0]), new Card(player.cards[1]), new Card(player.cards[2]) });
			table.joinUser(user);
			users.add(user);
		}
		User winner = table.findWinner();
		int index = users.indexOf(winner);
		finish(active.get(index), active.get(1 - index), winner.getCardRank() / 1000);
	}

	/** 504,winner,amount,winner's cards,loser,loser's cards,class; -1 for what packing hides. */
	private void finish(Player winner, Player loser, int winningClass) throws IOException {
		running = false;
		String shown = loser == null ? "-1,-1,-1,-1,-1,-1,-1" : cards(winner) + "," + loser.id + "," + cards(loser);
		send("504," + winner.id + "," + pot + "," + shown + "," + winningClass);
		pot = 0;
		schedule(NEXT_ROUND_DELAY_MS);
	}

	/** 503,holder,boot,active players,pot */
	private void turn() throws IOException {
		send(Actions.TABLE_TO_USER_MOVE_HOLDER + "," + active.get(holder).id + "," + boot + "," + active.size() + "," + pot);
	}

	/** 506 to each seated player: its successor and predecessor in the round, who did what. */
	private void tell(int subject, int action) throws IOException {
		for (Player player : new ArrayList<>(seated)) {
			int index = active.indexOf(player), successor = player.id, predecessor = player.id;
			if (index >= 0) {
				successor = active.get((index + 1) % active.size()).id;
				predecessor = active.get((index + active.size() - 1) % active.size()).id;
			}
			send(Actions.TABLE_TO_USER_SET_SUCC_PREC + "," + player.id + "," + successor + "," + predecessor + "," + subject + "," + action);
		}
	}

	private static String cards(Player player) {
		return player.cards[0] + "," + player.cards[1] + "," + player.cards[2];
	}

	private static Player find(List<Player> players, int id) {
		for (Player player : players) {
			if (player.id == id) {
				return player;
			}
		}
		return null;
	}

	private void send(String message) throws IOException {
		channel.basicPublish(name, "", null, message.getBytes());
	}
}
