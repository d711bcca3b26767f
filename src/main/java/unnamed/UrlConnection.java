package unnamed;

import com.tornenia.io.BrowserConnection;

public final class UrlConnection implements BrowserConnection {
   private String url;

   public UrlConnection(String url) {
      this.url = url.replace("url://", "http://");
   }

   @Override
   public final void close() {
   }
}
