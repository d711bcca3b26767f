package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileConnection implements ConnectionHandle {
   DataInputStream dataInput;
   DataOutputStream dataOutput;
   InputStream inputStream;
   OutputStream outputStream;
   String url;
   File file;

   public FileConnection(String url) {
      this.url = url;
      String path = url.substring("file://".length());
      this.file = new File(path);
   }

   @Override
   public final void close() throws IOException {
      if(this.dataOutput != null) {
         this.dataOutput.close();
         this.dataOutput = null;
      }

      if(this.dataInput != null) {
         this.dataInput.close();
         this.dataInput = null;
      }

      if(this.outputStream != null) {
         this.outputStream.close();
         this.outputStream = null;
      }

      if(this.inputStream != null) {
         this.inputStream.close();
         this.inputStream = null;
      }

   }
}
