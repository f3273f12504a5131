package com.evdalix.ekinglink.cordovaplugin.login;

/**
 * Marks a parse of a server reply whose markup arrives escaped: with settings given,
 * BaseXmlHandler.process turns "&amp;lt;" and "&amp;gt;" back into brackets before parsing.
 */
public class ParserSettings {
}
