package com.dralatix.quickstart.configuration;

/**
 * Parses a quick event's globals XML. Nothing here calls it yet.
 */
public class QMGlobalsXMLParser {
}
