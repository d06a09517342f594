/*
 * Empty abstract base class that declares no fields or methods.
 */
package com.synetix.onibus.campinas.util;

public abstract class LoadListenerBase {
}
