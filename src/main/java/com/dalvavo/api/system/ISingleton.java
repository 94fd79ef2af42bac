package com.dalvavo.api.system;

/**
 * Make class singleton. Since all classes implementing this interface need to set their constructor 
 * visibility to private or protected. This is to enforce this contract.
 * 
 */
public interface ISingleton {

}
