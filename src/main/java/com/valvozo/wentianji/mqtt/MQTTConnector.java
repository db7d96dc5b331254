/*
 * Wraps an MQTT client that reads its broker address from stored version-update info, connects in
 * a background thread, subscribes to the initial topics, and turns each arriving message into an
 * event-bus post and a notification. The constructor builds the address and then calls connect.
 * Each call to connect, including those from connectionLost and reConnect, creates a fresh client.
 * Subscribing happens inside the connect thread only after the connect call returns.
 */
package com.valvozo.wentianji.mqtt;

import android.content.Context;
import android.util.Log;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.sharedpreferences.VersionUpdateInfoKeeper;

import org.simple.eventbus.EventBus;

public class MQTTConnector implements MqttSimpleCallback {
	public static final String TAG = "MQTTConnector";

	private static MqttPersistence MQTT_PERSISTENCE = null;
	private static boolean MQTT_CLEAN_START = true;
	private static short MQTT_KEEP_ALIVE = 60 * 10;
	private static int[] MQTT_QUALITIES_OF_SERVICE = { 0, 0 };

	private Context context;
	private String mqttConnSpec;
	private String clientId = null;

	private String[] initTopic;
	IMqttClient mqttClient = null;

	public MQTTConnector(Context ctx, String clientId, String[] initTopic) throws MqttException {
		this.context = ctx;
		this.clientId = clientId;
		this.initTopic = initTopic;

		String mqttConnSpecInit = VersionUpdateInfoKeeper
				.getVersionResult(ctx).getAndroid_mqtt_addr();
		if (mqttConnSpecInit != null) {
			String[] temp = mqttConnSpecInit.split(":");
			// Address comes in three ':'-separated parts; the last one follows the '@'
			if (temp.length == 3) {
				// For example, "tcp:host:1883" becomes "tcp:host@1883". Any other part count
				// leaves mqttConnSpec null.
				mqttConnSpec = temp[0] + ":" + temp[1] + "@" + temp[2];
			}
		}
		connect();
	}

	private void connect() throws MqttException {
		Log.d(TAG, "MQTT Address: "+mqttConnSpec);
		// 连接地址和持久方式
		mqttClient = MqttClient.createMqttClient(mqttConnSpec,MQTT_PERSISTENCE);
		// The blocking connect runs on its own thread, so the constructor returns before the link
		// is up and isConnected may still be false.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Clean start discards earlier session state, and the keep-alive is 600
					// seconds.
					mqttClient.connect(clientId, MQTT_CLEAN_START,MQTT_KEEP_ALIVE);
					Log.d(TAG, "MQTT connected clientId = " + clientId);
					Log.d(TAG, "MQTT connected initTopic = " + initTopic.toString());
					// 设置该Client的回调函数
					mqttClient.registerSimpleHandler(MQTTConnector.this);
					// 订阅初始话题
					subscribeToTopic(initTopic);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void connectionLost() throws Exception {
		// Reconnects by building a new client through connect, which replaces the lost one in
		// mqttClient.
		connect();
	}

	@Override
	public void publishArrived(String topicName, byte[] payload, int qos,boolean retained) throws Exception {
		// The payload is decoded with the platform default charset.
		String msg = new String(payload);

		// Only subscribers registered for the "mqtt" tag receive the message.
		EventBus.getDefault().post(msg, "mqtt");
		Log.e(TAG, msg);
		String title = context.getResources().getString(R.string.app_name);
		NotificationCreator noti = NotificationCreator.getInstance();
		noti.show(context, title, msg);

	}

	private void subscribeToTopic(String[] subscriptionTopics)
			throws MqttException {
		try {
			if (mqttClient != null && mqttClient.isConnected()) {
				mqttClient.subscribe(subscriptionTopics,
						MQTT_QUALITIES_OF_SERVICE);
			} else {
				// If the client is not connected, the topics are only logged and never subscribed.
				Log.e(TAG, "client is empty!");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void disconnect() {
		// The disconnect call runs off the caller's thread, and a persistence failure during it is
		// dropped.
		Thread thread = new Thread() {
			public void run() {
				try {
					mqttClient.disconnect();
				} catch (MqttPersistenceException e) {
				}
			}
		};
		thread.start();
	}

	public boolean isConnected() {
		// Before any client is created this reports false rather than failing.
		return mqttClient == null ? false : mqttClient.isConnected();
	}

	public void reConnect(){
		try {
			connect();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}
}
