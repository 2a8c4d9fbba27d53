CREATE TABLE property (propkey VARCHAR(255) PRIMARY KEY, propvalue VARCHAR(4000));
CREATE TABLE subject (id VARCHAR(36) PRIMARY KEY, name VARCHAR(255), parent_id VARCHAR(36));
CREATE TABLE task (id VARCHAR(36) PRIMARY KEY, tasktype VARCHAR(64), subject_id VARCHAR(36),
  difficulty INT, language VARCHAR(8), question VARCHAR(1000), answerimage VARCHAR(255),
  questionimage VARCHAR(255));
CREATE INDEX task_subject ON task (subject_id, language);
CREATE TABLE multiplechoicetask (id VARCHAR(36) PRIMARY KEY, answer VARCHAR(1000));
CREATE TABLE rightanswer (id VARCHAR(36) PRIMARY KEY, task_id VARCHAR(36), answer VARCHAR(1000),
  imagename VARCHAR(255));
CREATE TABLE wronganswer (id VARCHAR(36) PRIMARY KEY, task_id VARCHAR(36), answer VARCHAR(1000),
  imagename VARCHAR(255));
CREATE TABLE showonimagetask (id VARCHAR(36) PRIMARY KEY, targetarea VARCHAR(4000));
CREATE TABLE orderelementstask (id VARCHAR(36) PRIMARY KEY);
CREATE TABLE orderelement (id VARCHAR(36) PRIMARY KEY, task_id VARCHAR(36), imagename VARCHAR(255),
  orderindex INT);
CREATE TABLE basicmathtask (id VARCHAR(36) PRIMARY KEY, mathmode INT, maxvalue INT);
CREATE TABLE spellingtask (id VARCHAR(36) PRIMARY KEY);
