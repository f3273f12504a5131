// Stand-in for IBM WebSphere MQ Telemetry client IA92 (com.ibm.mqtt, never on a registry), handing on
// to the served Eclipse Paho client (org.eclipse.paho.client.mqttv3 1.2.5): createMqttClient takes the
// IA92 connection string "tcp://host@port" and a persistence directory (null = in memory); connect
// opens a Paho connection with the client id, user name and password; arrived messages and a lost
// connection go to the registered MqttSimpleCallback.
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class MqttClient implements IMqttClient {
    private final String serverUri;
    private final String persistenceDir;
    private org.eclipse.paho.client.mqttv3.MqttClient client;
    private MqttSimpleCallback callback;

    protected MqttClient(String serverUri, String persistenceDir) {
        this.serverUri = serverUri;
        this.persistenceDir = persistenceDir;
    }

    /** @param connection "tcp://host@port" (IA92 form) or "tcp://host:port" */
    public static IMqttClient createMqttClient(String connection, String persistenceDir) throws MqttException {
        if (connection == null || !connection.startsWith("tcp://")) {
            throw new IllegalArgumentException("Bad connection string: " + connection);
        }
        String hostPort = connection.substring("tcp://".length());
        int at = hostPort.lastIndexOf('@');
        if (at >= 0) {
            hostPort = hostPort.substring(0, at) + ":" + hostPort.substring(at + 1);
        }
        return new MqttClient("tcp://" + hostPort, persistenceDir);
    }

    @Override
    public synchronized void connect(String clientId, String userName, String password) throws MqttException {
        try {
            MqttClientPersistence persistence = persistenceDir == null
                    ? new MemoryPersistence() : new MqttDefaultFilePersistence(persistenceDir);
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverUri, clientId, persistence);
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    MqttSimpleCallback cb = callback;
                    if (cb != null) {
                        try {
                            cb.connectionLost();
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    MqttSimpleCallback cb = callback;
                    if (cb != null) {
                        cb.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            if (userName != null) {
                options.setUserName(userName);
            }
            if (password != null) {
                options.setPassword(password.toCharArray());
            }
            client.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
            throw new MqttPersistenceException(e);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        checkConnected();
        try {
            client.subscribe(topics, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public int publish(String topic, byte[] message, int qos, boolean retained) throws MqttException {
        checkConnected();
        try {
            MqttMessage msg = new MqttMessage(message);
            msg.setQos(qos);
            msg.setRetained(retained);
            client.publish(topic, msg);
            return msg.getId();
        } catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
            throw new MqttPersistenceException(e);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new MqttException(e);
        }
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public void disconnect() throws MqttPersistenceException {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
            throw new MqttPersistenceException(e);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            // A failed disconnect leaves nothing to clean up on this side.
        } finally {
            client = null;
        }
    }

    private void checkConnected() throws MqttNotConnectedException {
        if (!isConnected()) {
            throw new MqttNotConnectedException("Not connected");
        }
    }
}
