package ru.mivonex;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;

/** A game folder for one test class, the host started on it through the launcher's code, and input shortcuts. */
final class TestGame {
    final Path folder;
    Main host;

    TestGame(Path folder) { this.folder = folder; }

    TestGame write(String path, String text) throws Exception {
        Path file = folder.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        return this;
    }

    TestGame start() throws Exception { return start(270); }

    TestGame start(int height) throws Exception {
        host = Main.start(folder, 480, height);
        return this;
    }

    void run(String... commands) {
        for (String command : commands) host.run(command);
    }

    /** The strings the next frame draws. */
    List<String> texts() throws Exception { return host.render(null).stream().map(GuiGraphics.Text::text).toList(); }

    /** The next frame's pixels, to tell whether a drawing changed. */
    byte[] frame() throws Exception {
        File file = folder.resolve("frame.png").toFile();
        host.render(file);
        return Files.readAllBytes(file.toPath());
    }

    <T extends AbstractWidget> T widget(Class<T> type, String message) {
        return host.minecraft.f_91080_.m_6702_().stream().filter(type::isInstance).map(type::cast)
                .filter(widget -> widget.m_6035_().getString().equals(message)).findFirst().orElseThrow();
    }

    void click(AbstractWidget widget) { run("click " + (widget.m_252754_() + widget.f_93618_ / 2) + " " + (widget.m_252907_() + widget.f_93619_ / 2)); }
}
