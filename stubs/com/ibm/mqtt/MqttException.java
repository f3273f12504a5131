// Stand-in for IBM WebSphere MQ Telemetry client IA92 (com.ibm.mqtt, never on a registry), handing on
// to the served Eclipse Paho client (org.eclipse.paho.client.mqttv3 1.2.5):
// the client's checked exception.
package com.ibm.mqtt;

public class MqttException extends Exception {
    public MqttException() {
    }

    public MqttException(String message) {
        super(message);
    }

    public MqttException(Throwable cause) {
        super(cause);
    }
}
