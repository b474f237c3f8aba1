/*
 * Adds nothing of its own and inherits all configuration from AppGlideConfig.
 */
package com.welvator.customer.glide;

import com.welvator.common.utils.imagetransform.AppGlideConfig;

public class GlideAppBase extends AppGlideConfig {
}
