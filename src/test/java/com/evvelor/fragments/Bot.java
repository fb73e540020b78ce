package com.evvelor.fragments;

import com.evvelor.ui.GlobalData;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Another player, played by test code over the broker: it listens on one exchange and sends to it.
 */
public class Bot implements AutoCloseable {

	public final int id;
	public final String name;
	private final Connection connection;
	private final Channel channel;
	/** The exchange it listens on: after sitAt, its table. */
	public String table;
	private String consumer;
	private final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();

	public Bot(int id, String name) throws IOException {
		this.id = id;
		this.name = name;
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(GlobalData.HOST);
		connection = factory.newConnection();
		channel = connection.createChannel();
	}

	/** Listens on an exchange; what came before on another is forgotten. */
	public Bot listen(String exchange) throws IOException {
		table = exchange;
		if (consumer != null) {
			channel.basicCancel(consumer);
		}
		inbox.clear();
		channel.exchangeDeclare(exchange, "fanout");
		String queue = channel.queueDeclare().getQueue();
		channel.queueBind(queue, exchange, "");
		consumer = channel.basicConsume(queue, true, new DefaultConsumer(channel) {
			@Override
			public void handleDelivery(String tag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
				inbox.add(new String(body));
			}
		});
		return this;
	}

	/** Asks the table service for a table of this type and sits down at it. */
	public Bot sitAt(String type) throws Exception {
		listen("RESPONSE_EXCHANGE_NAME_" + type);
		channel.basicPublish("USER_REQUEST_FOR_TABLE_" + type, "", null, (id + "," + type).getBytes());
		String table = await(m -> m.startsWith(id + ",")).split(",")[1];
		listen(table);
		send("1001," + id + "," + name + ",3,,1000,1000,0");
		return this;
	}

	public void send(String message) throws IOException {
		channel.basicPublish(table, "", null, message.getBytes());
	}

	/** The next message that matches; fails after 30 seconds. */
	public String await(Predicate<String> wanted) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			String message = inbox.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (message == null) {
				throw new AssertionError(name + " timed out on " + table);
			}
			if (wanted.test(message)) {
				return message;
			}
		}
	}

	@Override
	public void close() throws IOException {
		connection.close();
	}
}
