/*
 * One record captured by a rebuild: its id and its bytes, plus the enumeration that owns it.
 */
package unnamed;

final class EnumerationEntry {
   byte[] data;
   int recordId;
   final RecordEnumerationImpl enumeration;

   EnumerationEntry(RecordEnumerationImpl enumeration, int recordId, byte[] data) {
      this.enumeration = enumeration;
      this.recordId = recordId;
      this.data = data;
   }
}
