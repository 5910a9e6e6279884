package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainScreenTest
{
    @Test
    public void licensedStartShowsTheMainMenu() throws Exception
    {
        Phone.run("app.Phone$Licensed");
        Thread.sleep(2000);
        Phone.start();
        Phone.await("Backlight");
        Thread.sleep(500);
        assertEquals("[Off, Hide, Setup, About, Exit, Help]", Phone.labels(Phone.current()).toString());
    }
}
