/*
 * Holds one final reference to an MxAppCenterActivity, given at construction.
 */
package com.mx.garralia.navigation;

final class AppCenterActivityRef
{
  final MxAppCenterActivity activity;

  AppCenterActivityRef(MxAppCenterActivity mxAppCenterActivity)
  {
    this.activity = mxAppCenterActivity;
  }
}
