/*
 * Wraps one ad content string so a thread or handler can later pass it to the adapter's
 * processAdContent.
 */
package c.r.x.adp.a2;

final class AdContentTask
  implements Runnable
{
  private FXrXaXcXtXaXlAdapter adapter;
  private String adContent;

  public AdContentTask(FXrXaXcXtXaXlAdapter adapter, String adContent)
  {
    this.adapter = adapter;
    this.adContent = adContent;
  }

  @Override
  public final void run()
  {
    this.adapter.processAdContent(this.adContent);
  }
}
