/*
 * Adds nothing to FileProvider. All of its behavior comes from the androidx class.
 */
package tr.com.obbetec.invidyo.utils;

import androidx.core.content.FileProvider;

public class InvidyoFileProvider extends FileProvider {
}
