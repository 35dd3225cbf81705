/*
 * Declares an empty utility class with no members.
 */
package solrorix.fsrk.util;

public class NativeUtil {
}
