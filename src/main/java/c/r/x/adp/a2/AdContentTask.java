package c.r.x.adp.a2;

final class AdContentTask
  implements Runnable
{
  private FractalAdapter adapter;
  private String adContent;

  public AdContentTask(FractalAdapter adapter, String adContent)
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
