package com.zalveren.miaolive.host;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * One run of the app as a person would use it, driven by commands typed on standard input:
 * <pre>
 *   show                      print the current activity and its shown views (id names, texts)
 *   click ID                  click the view with that id name
 *   item ID POS               click the item at POS of the list with that id name
 *   itemchild ID POS CHILD    click the view CHILD inside that list item
 *   tap TEXT...               click the shown view with that text (a list's row: that item; else the nearest view around it that takes clicks)
 *   touch ID FX FY            touch the view at fractions of its width and height (a slider)
 *   draw                      draw the screen once (a drawer slides open as it is drawn)
 *   type ID TEXT...           type TEXT into the text field with that id name
 *   swipe ID DIRECTION        drag a finger up, down, left or right across the view with that id name
 *   submit ID                 press the keyboard's action key in that text field (a search)
 *   scroll ID                 scroll that list down to its end (the next page loads)
 *   back                      press back
 *   hold ID POS               press and hold the item at POS of the list with that id name
 *   pause                     a person's pause between taps: a second on the wall clock too
 *   install PACKAGE           put another app on the device (e.g. jp.naver.line.android)
 *   push JSON                 a push message with data json=JSON arrives (Firebase)
 *   notification              tap the newest notification
 *   pushstart JSON            close every screen and start the app from a tapped push carrying JSON
 *   broadcast ACTION K=V...   the app is sent a broadcast with these string extras
 *   restart                   close every screen and start the app again from its launcher
 *   wait MILLIS               let that much time pass on the app's clock and wait for replies
 *   host EVENT JSON           make a host event happen on the stand-in server (SocketEndpoint)
 *   js NAME ARGS...           the shown web page's script calls NAME of the app's interface with ARGS
 *   shot FILE.png             write a screenshot
 *   quit                      end the run
 * </pre>
 * It prints what the screen shows after each command. Not a test: its name doesn't end in Test,
 * so surefire passes over it; {@link Launcher} runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {

    @Test
    public void session() throws Exception {
        AppDriver driver = Journeys.launch();
        System.out.println(driver.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.print("> ");
        System.out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                System.out.print("> ");
                System.out.flush();
                continue;
            }
            System.out.println("$ " + line);
            String[] words = line.split("\\s+", 4);
            try {
                switch (words[0]) {
                    case "quit":
                        return;
                    case "show":
                        break;
                    case "click":
                        driver.click(words[1]);
                        break;
                    case "item":
                        driver.clickItem(words[1], Integer.parseInt(words[2]));
                        break;
                    case "tap":
                        driver.clickText(line.split("\\s+", 2)[1]);
                        break;
                    case "touch":
                        driver.tap(words[1], Float.parseFloat(words[2]), Float.parseFloat(words[3]));
                        break;
                    case "draw":
                        driver.drawFrame();
                        break;
                    case "itemchild":
                        driver.clickInItem(words[1], Integer.parseInt(words[2]), words[3]);
                        break;
                    case "type":
                        driver.type(words[1], line.split("\\s+", 3).length > 2 ? line.split("\\s+", 3)[2] : "");
                        break;
                    case "submit":
                        driver.submit(words[1]);
                        break;
                    case "scroll":
                        driver.scrollToEnd(words[1]);
                        break;
                    case "swipe":
                        driver.swipe(words[1], words.length > 2 ? words[2] : "up");
                        break;
                    case "restart":
                        Journeys.restart(driver);
                        break;
                    case "back":
                        driver.back();
                        break;
                    case "hold":
                        driver.longClickItem(words[1], Integer.parseInt(words[2]));
                        break;
                    case "pause":
                        driver.pauseBetweenTaps();
                        break;
                    case "install":
                        driver.installApp(words[1]);
                        break;
                    case "push":
                        driver.push(line.split("\\s+", 2)[1]);
                        if (driver.latestNotification() != null) {
                            System.out.println("notification: " + driver.latestNotification().getNotification()
                                    .extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
                        }
                        break;
                    case "notification":
                        driver.tapNotification();
                        break;
                    case "pushstart":
                        Journeys.restartFromPush(driver, line.split("\\s+", 2)[1]);
                        break;
                    case "broadcast": {
                        String[] parts = line.split("\\s+");
                        android.content.Intent intent = new android.content.Intent(parts[1]);
                        for (int i = 2; i < parts.length; i++) {
                            String[] kv = parts[i].split("=", 2);
                            intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                        }
                        driver.broadcast(intent);
                        break;
                    }
                    case "wait":
                        driver.advance(Long.parseLong(words[1]));
                        break;
                    case "host": {
                        String[] parts = line.split("\\s+", 3);
                        System.out.println(HostServer.start().socket().hostEvent(parts[1], com.google.gson.JsonParser
                                .parseString(parts.length > 2 ? parts[2] : "{}").getAsJsonObject()));
                        driver.advance(1000);
                        break;
                    }
                    case "js": {
                        String[] parts = line.split("\\s+", 3);
                        driver.js(parts[1], parts.length > 2 ? parts[2] : "");
                        break;
                    }
                    case "shot":
                        driver.screenshot(new File(words[1]));
                        System.out.println("wrote " + words[1]);
                        break;
                    default:
                        System.out.println("unknown command: " + words[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            String toast = Toasts.takeLatest();
            if (toast != null) {
                System.out.println("toast: " + toast);
            }
            System.out.println(driver.describe());
            System.out.print("> ");
            System.out.flush();
        }
    }

    static String text(View view) {
        return view.toString();
    }
}
