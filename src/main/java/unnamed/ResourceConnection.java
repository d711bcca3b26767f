/*
 * Keeps the resource name that follows the resource: prefix, so resource:/a.png gives /a.png.
 * close closes an input stream if one is set.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceConnection implements StreamResource {
   private InputStream inputStream;
   private String name;

   public ResourceConnection(String url) {
      this.name = url.substring("resource:".length());
   }

   @Override
   public final void close() throws IOException {
      if(this.inputStream != null) {
         this.inputStream.close();
      }

   }
}
