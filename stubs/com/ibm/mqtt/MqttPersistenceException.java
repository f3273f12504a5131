// Stand-in for IBM WebSphere MQ Telemetry client IA92 (com.ibm.mqtt, never on a registry), handing on
// to the served Eclipse Paho client (org.eclipse.paho.client.mqttv3 1.2.5):
// thrown when the message store fails.
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {
    public MqttPersistenceException(String message) {
        super(message);
    }

    public MqttPersistenceException(Throwable cause) {
        super(cause);
    }
}
