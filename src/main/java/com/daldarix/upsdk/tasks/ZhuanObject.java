/*
 * Empty base class that ZhuanPlatform extends; it declares no members.
 */
package com.daldarix.upsdk.tasks;

public class ZhuanObject {

}
