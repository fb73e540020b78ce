/*
 * Stand-in for the game's own server (see README.md): the table service, a client of the
 * broker. A request "uid,<type>" on USER_REQUEST_FOR_TABLE_<type> is answered on
 * RESPONSE_EXCHANGE_NAME_<type> with "uid,<type>_TABLE_<n>", a table with a free seat.
 */
package gameserver;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TableService {

	/** The table types and their boots, as the app's table information dialog shows them. */
	static final String[] TYPES = { "REGULAR_TABLE_1_TEST", "PRIVATE_TABLE_1_TEST", "VIP_TABLE_1_TEST" };
	static final int[] BOOTS = { 10, 50, 100 };

	private final Connection connection;
	private final Accounts accounts;
	private final List<TableGame> tables = new ArrayList<>();

	public TableService(Connection connection, Accounts accounts) {
		this.connection = connection;
		this.accounts = accounts;
	}

	public void start() throws IOException {
		for (int i = 0; i < TYPES.length; i++) {
			String type = TYPES[i];
			int boot = BOOTS[i];
			Channel channel = connection.createChannel();
			channel.exchangeDeclare("USER_REQUEST_FOR_TABLE_" + type, "fanout");
			channel.exchangeDeclare("RESPONSE_EXCHANGE_NAME_" + type, "fanout");
			String queue = channel.queueDeclare().getQueue();
			channel.queueBind(queue, "USER_REQUEST_FOR_TABLE_" + type, "");
			channel.basicConsume(queue, true, new DefaultConsumer(channel) {
				@Override
				public void handleDelivery(String tag, Envelope envelope, AMQP.BasicProperties properties,
						byte[] body) throws IOException {
					String userId = new String(body).split(",")[0].trim();
					TableGame table = seat(type, boot, Integer.parseInt(userId));
					channel.basicPublish("RESPONSE_EXCHANGE_NAME_" + type, "", null, (userId + "," + table.name).getBytes());
				}
			});
		}
	}

	private synchronized TableGame seat(String type, int boot, int userId) throws IOException {
		int number = 1;
		for (TableGame table : tables) {
			if (table.name.startsWith(type + "_TABLE_")) {
				if (table.reserve(userId)) {
					return table;
				}
				number++;
			}
		}
		TableGame table = new TableGame(type + "_TABLE_" + number, boot, accounts);
		table.start(connection);
		table.reserve(userId);
		tables.add(table);
		return table;
	}
}
