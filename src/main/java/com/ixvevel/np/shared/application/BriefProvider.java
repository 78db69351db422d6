/*
 * FileProvider subclass that inherits all of its file-sharing behaviour unchanged.
 */
package com.ixvevel.np.shared.application;

import androidx.core.content.FileProvider;

public class BriefProvider extends FileProvider {
}
