/*
 * Empty final class that declares no fields or methods.
 */
package com.mx.garralia.cloud;

public final class CloudConstants
{
}
