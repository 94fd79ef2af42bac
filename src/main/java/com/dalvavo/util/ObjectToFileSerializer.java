/*
 * Stores one object in a file with Java serialization and reads it back. The static initializer
 * registers the class with the service locator under the IObjectToFileSerializer name. save
 * overwrites the named file, and everything the object references must be Serializable. read
 * returns the first object in the file.
 */
package com.dalvavo.util;

import com.dalvavo.api.util.IObjectToFileSerializer;
import com.dalvavo.system.ServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class ObjectToFileSerializer implements IObjectToFileSerializer {
  
  static { 
    ServiceLocator.getInstance().register(IObjectToFileSerializer.class.getName(), 
      ObjectToFileSerializer.class.getName()); 
  }

  public void save(Object obj, String fileName) throws IOException{
   ObjectOutput out = new ObjectOutputStream(new FileOutputStream(fileName));
   try {
     out.writeObject(obj);
   }
   finally {
     out.close();
   }
  }

  public Object read(String fileName) throws IOException, ClassNotFoundException{
    final File file = new File(fileName);

    FileInputStream fileIn = new FileInputStream(file);
    Object result = null;
    try {
      result = new ObjectInputStream(fileIn).readObject();
    }
    finally {
      // Closing the underlying file stream in finally releases the file even when deserialization
      // throws.
      fileIn.close();
    }
    return result; 
  }
}
