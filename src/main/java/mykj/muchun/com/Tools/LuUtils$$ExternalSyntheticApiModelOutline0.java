/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package mykj.muchun.com.Tools;

public final class LuUtils$$ExternalSyntheticApiModelOutline0 {}
