package com.caldadex.xfa.view;

/**
 * The article screens keep a field of this type and never use it.
 */
public class CustomSharePopupWindowView {
}
