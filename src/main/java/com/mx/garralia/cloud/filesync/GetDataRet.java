/*
 * Holds a blocking get's result code and its own copy of the data bytes; a null array throws and
 * an empty one yields an empty copy.
 */
package com.mx.garralia.cloud.filesync;

public class GetDataRet
{
  public int code = 0;
  public byte[] data = null;
  
  public GetDataRet(int _code, byte[] _data)
  {
    this.code = _code;
    this.data = new byte[_data.length];
    if (_data.length > 0) {
      System.arraycopy(_data, 0, this.data, 0, _data.length);
    }
  }
}
