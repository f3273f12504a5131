// Stand-in for IBM WebSphere MQ Telemetry client IA92 (com.ibm.mqtt, never on a registry), handing on
// to the served Eclipse Paho client (org.eclipse.paho.client.mqttv3 1.2.5):
// thrown when an operation needs a connection and the client has none.
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {
    public MqttNotConnectedException() {
    }

    public MqttNotConnectedException(String message) {
        super(message);
    }
}
