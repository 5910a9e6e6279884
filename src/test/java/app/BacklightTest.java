package app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BacklightTest
{
    @Test
    public void startsWithTheWelcomeThenTheLicenceMenu() throws Exception
    {
        Phone.start();
        String welcome = Phone.text(Phone.await(null));
        assertTrue(welcome, welcome.contains("Welcome to Backlight"));
        Phone.press("Dismiss");
        Phone.await("Licence Menu");
    }
}
