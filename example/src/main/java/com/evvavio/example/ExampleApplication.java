/*
 * Runs the Spring context with scanning limited to com.evvavio.feign, so this example package is
 * not itself scanned for beans. It then drives the Note service from main and closes the context
 * through SpringApplication.exit.
 */
package com.evvavio.example;

import com.evvavio.feign.service.JoyaFeignService;
import com.evvavio.feign.util.FeignFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

import java.util.List;

/**
 * Adds a few notes through the gateway, queries, counts, updates and deletes them, then exits.
 */
@SpringBootApplication(scanBasePackages = "com.evvavio.feign")
public class ExampleApplication {

    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);
        JoyaFeignService<Note> notes = FeignFactory.make(Note.class);

        // The returned note is kept because its id is read later by getById and delete.
        Note first = notes.add(note("first", 3));
        notes.add(List.of(note("second", 5), note("third", 1)));
        System.out.println("added:   " + first);

        // With notes of 3, 5 and 1 stars added, ge and sortbyDesc select second (5) and then first
        // (3), plus any matching rows already stored.
        System.out.println("starred: " + notes.getQuery().ge("stars", 3).sortbyDesc("stars").list());
        System.out.println("count:   " + notes.getQuery().total());

        first.setStars(4);
        System.out.println("updated: " + notes.update(first) + " -> " + notes.getById(first.getId()));
        System.out.println("deleted: " + notes.delete(first.getId()) + ", left " + notes.getQuery().total());

        SpringApplication.exit(context);
    }

    private static Note note(String title, int stars) {
        Note note = new Note();
        note.setTitle(title);
        note.setStars(stars);
        return note;
    }
}
