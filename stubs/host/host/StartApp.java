// The README's start command: the backend replacement and the app under Robolectric (its host
// here), started the way a user starts it, then what the home screen shows.
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sa.evlevio.thobiapp.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity home = AppHost.startToHome();
        System.out.println("==== " + home.getClass().getSimpleName() + " ====");
        System.out.print(AppHost.screen(home));
        System.out.println("==== backend: " + AppHost.prepare().records("customers").size() + " customer(s) registered ====");
    }
}
