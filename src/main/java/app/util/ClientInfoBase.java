/*
 * Empty abstract subclass of ContextBase that declares no members.
 */
package app.util;

public abstract class ClientInfoBase extends ContextBase
{

}
