package com.evvelor.fragments;

import com.evvelor.ui.GlobalData;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Another player, played by test code over the broker: it listens on one exchange and sends to it.
 */
public class Bot implements AutoCloseable {

	public final int id;
	public final String name;
	/** The exchange it listens on: after sitAt, its table. */
	public String table;
	private boolean seated;
	private String consumer;
	private final Connection connection;
	private final Channel channel;
	private final List<String> received = new ArrayList<>();
	private int next;

	public Bot(int id, String name) throws IOException {
		this.id = id;
		this.name = name;
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(GlobalData.HOST);
		connection = factory.newConnection();
		channel = connection.createChannel();
	}

	/** Listens on an exchange from now on. */
	public Bot listen(String exchange) throws IOException {
		table = exchange;
		if (consumer != null) {
			channel.basicCancel(consumer);
		}
		synchronized (received) {
			next = received.size();
		}
		channel.exchangeDeclare(exchange, "fanout");
		String queue = channel.queueDeclare().getQueue();
		channel.queueBind(queue, exchange, "");
		consumer = channel.basicConsume(queue, true, new DefaultConsumer(channel) {
			@Override
			public void handleDelivery(String tag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
				synchronized (received) {
					received.add(new String(body));
					received.notifyAll();
				}
			}
		});
		return this;
	}

	/** Asks the table service for a table of this type and sits down at it. */
	public Bot sitAt(String type) throws Exception {
		listen("RESPONSE_EXCHANGE_NAME_" + type);
		channel.basicPublish("USER_REQUEST_FOR_TABLE_" + type, "", null, (id + "," + type).getBytes());
		listen(await(m -> m.startsWith(id + ",")).split(",")[1]);
		send("1001," + id + "," + name + ",3,,5000,5000,0");
		seated = true;
		return this;
	}

	public void send(String message) throws IOException {
		channel.basicPublish(table, "", null, message.getBytes());
	}

	/** The next message, after the one last taken, that matches, or null. */
	public String poll(Predicate<String> wanted) {
		synchronized (received) {
			for (int i = next; i < received.size(); i++) {
				if (wanted.test(received.get(i))) {
					next = i + 1;
					return received.get(i);
				}
			}
			return null;
		}
	}

	/** The next message, after the one last taken, that matches; fails after 30 seconds. */
	public String await(Predicate<String> wanted) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		synchronized (received) {
			while (true) {
				String message = poll(wanted);
				if (message != null) {
					return message;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError(name + " timed out on " + table + " after " + received);
				}
				received.wait(left);
			}
		}
	}

	/** The next message that starts with this text. */
	public String await(String start) throws InterruptedException {
		return await(m -> m.startsWith(start));
	}

	/** The last message received that starts with this text, or null. */
	public String last(String start) {
		synchronized (received) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (received.get(i).startsWith(start)) {
					return received.get(i);
				}
			}
			return null;
		}
	}

	@Override
	public void close() throws IOException {
		if (!connection.isOpen()) {
			return;
		}
		if (seated) {
			send("1004," + id + ",6,0,0,0");
		}
		connection.close();
	}
}
