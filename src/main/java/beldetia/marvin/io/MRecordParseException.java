package beldetia.marvin.io;

/**
 * A record cannot be parsed.
 */
public class MRecordParseException extends Exception {
}
