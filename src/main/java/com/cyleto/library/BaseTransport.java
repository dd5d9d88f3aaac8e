/*
 * Abstract base for transports, adding nothing to the DataCallback contract it implements.
 */
package com.cyleto.library;

import com.cyleto.library.callback.DataCallback;

public abstract class BaseTransport implements DataCallback {}
