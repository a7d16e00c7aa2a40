// Stand-in for the Umeng update SDK (com.umeng.update.UpdateResponse): the details of a new
// version. The stand-in never finds one.
package com.umeng.update;

public class UpdateResponse {
}
