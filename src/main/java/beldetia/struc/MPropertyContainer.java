package beldetia.struc;

/**
 * The properties of a record. InChI records carry none, so the container stays empty.
 */
public class MPropertyContainer {
}
