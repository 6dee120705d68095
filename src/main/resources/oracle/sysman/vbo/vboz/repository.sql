-- The repository's schema: plans and what is kept against a plan. Every id comes from
-- VBOZ_ID_SEQ. Removing a plan removes its exemplars, directives and destinations, and removing
-- a destination removes its lines and its execution history.
-- Statements end with a semicolon at the end of a line.

CREATE SEQUENCE VBOZ_ID_SEQ;

CREATE TABLE VBOZ_PLANS (
  PLAN_ID      NUMBER PRIMARY KEY,
  NAME         VARCHAR2(128) NOT NULL UNIQUE,
  OBJECT_NAME  VARCHAR2(128),
  SOURCE_DB    VARCHAR2(1024),
  OWNER        VARCHAR2(128)
);

-- A captured object: its attributes, serialized, and the SQL text that creates it.
CREATE TABLE VBOZ_EXEMPLARS (
  EXEMPLAR_ID  NUMBER PRIMARY KEY,
  PLAN_ID      NUMBER NOT NULL REFERENCES VBOZ_PLANS ON DELETE CASCADE,
  OBJ_TYPE     NUMBER NOT NULL,
  SCHEMA_NAME  VARCHAR2(128),
  OBJ_NAME     VARCHAR2(128) NOT NULL,
  ATTRIBUTES   BLOB,
  SQL_TEXT     CLOB
);

-- A diff collection, serialized, to apply to one object.
CREATE TABLE VBOZ_DIRECTIVES (
  DIRECTIVE_ID NUMBER PRIMARY KEY,
  PLAN_ID      NUMBER NOT NULL REFERENCES VBOZ_PLANS ON DELETE CASCADE,
  OBJ_TYPE     NUMBER NOT NULL,
  SCHEMA_NAME  VARCHAR2(128),
  OBJ_NAME     VARCHAR2(128) NOT NULL,
  DIFFS        BLOB
);

-- NAME is the full name, plan id + '.-1.' + the caller's name. PREV_STATE is the state it had
-- before its script was executed.
CREATE TABLE VBOZ_DESTINATIONS (
  DEST_ID      NUMBER PRIMARY KEY,
  PLAN_ID      NUMBER NOT NULL REFERENCES VBOZ_PLANS ON DELETE CASCADE,
  NAME         VARCHAR2(300) NOT NULL UNIQUE,
  SRC_USER     VARCHAR2(128),
  SRC_PASSWORD VARCHAR2(128),
  SRC_SERVICE  VARCHAR2(1024),
  SRC_ROLE     VARCHAR2(30),
  DST_USER     VARCHAR2(128),
  DST_PASSWORD VARCHAR2(128),
  DST_SERVICE  VARCHAR2(1024),
  DST_ROLE     VARCHAR2(30),
  STATE        NUMBER,
  PREV_STATE   NUMBER
);

CREATE TABLE VBOZ_EXEC_HISTORY (
  HISTORY_ID   NUMBER PRIMARY KEY,
  DEST_ID      NUMBER NOT NULL REFERENCES VBOZ_DESTINATIONS ON DELETE CASCADE,
  ACTION       NUMBER,
  OWNER        VARCHAR2(128),
  START_TIME   DATE
);

-- A destination's lines. KIND 1: script (a line starting with '--' is a comment), 2: impact
-- log, 3: execution output, carrying the HISTORY_ID of its execution (other lines have 0).
-- Lines of kinds 1 and 2 are numbered from 1.
CREATE TABLE VBOZ_DEST_LINES (
  DEST_ID      NUMBER NOT NULL REFERENCES VBOZ_DESTINATIONS ON DELETE CASCADE,
  KIND         NUMBER NOT NULL,
  HISTORY_ID   NUMBER DEFAULT 0 NOT NULL,
  LINE_NUMBER  NUMBER NOT NULL,
  LINE_TEXT    CLOB
);
