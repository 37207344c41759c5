// Stand-in for Matisse (com.zhihu.matisse.internal.entity.CaptureStrategy): where a camera shot
// taken from the picker would be stored (public folder or not, FileProvider authority). The
// stand-in hands picking to the system picker, which takes no capture settings, so the strategy
// is accepted and not used.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
