/*
 * Empty abstract base, extended by FmRadioCommands and LampCommands; it declares no members.
 */
package com.cyleto.library.command;

public abstract class BaseCommands {


}
