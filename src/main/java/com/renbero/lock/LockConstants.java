/*
 * Empty final class; it declares no constants or members.
 */
package com.renbero.lock;

public final class LockConstants {
}
