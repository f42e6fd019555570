// Stand-in for Tapjoy's error; the placement stand-in never fails, so none is made here.
package com.tapjoy;

public class TJError {
}
