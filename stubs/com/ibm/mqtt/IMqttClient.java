// Stand-in for IBM WebSphere MQ Telemetry client IA92 (com.ibm.mqtt, never on a registry), handing on
// to the served Eclipse Paho client (org.eclipse.paho.client.mqttv3 1.2.5):
// the client's interface, as the app calls it.
package com.ibm.mqtt;

public interface IMqttClient {
    void connect(String clientId, String userName, String password) throws MqttException;

    void registerSimpleHandler(MqttSimpleCallback callback);

    void subscribe(String[] topics, int[] qos) throws MqttNotConnectedException, IllegalArgumentException, MqttException;

    int publish(String topic, byte[] message, int qos, boolean retained)
            throws MqttNotConnectedException, MqttPersistenceException, IllegalArgumentException, MqttException;

    boolean isConnected();

    void disconnect() throws MqttPersistenceException;
}
