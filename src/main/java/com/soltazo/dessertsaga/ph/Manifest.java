/*
 * Exposes the package's custom permission name as a compile-time string constant.
 */
package com.soltazo.dessertsaga.ph;

public final class Manifest
{
  public static final class permission
  {
    public static final java.lang.String C2D_MESSAGE="com.soltazo.dessertsaga.ph.permission.C2D_MESSAGE";
  }
}
