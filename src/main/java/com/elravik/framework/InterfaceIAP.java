package com.elravik.framework;

/** A payment plug-in as the host sees it: it names the plug-in in IAPWrapper.onPayResult. */
public interface InterfaceIAP {
}
