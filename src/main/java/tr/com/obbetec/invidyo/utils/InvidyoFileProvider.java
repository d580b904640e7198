package tr.com.obbetec.invidyo.utils;

import d0.c_2;

/**
 * Declares no members of its own; it only gives the parent a distinct class name.
 */
public class InvidyoFileProvider extends c_2 {
}
